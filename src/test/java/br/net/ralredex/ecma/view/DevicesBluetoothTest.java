/*
 * Exercises the script-driven Bluetooth screens against Robolectric's shadow adapter. The
 * discovery screen lists bonded and found devices and returns the one that is picked. The device
 * screen talks to a printer through DeviceBluetoothSPPService over a shadow RFCOMM socket. Each
 * test first grants both Bluetooth permissions and enables the adapter, then drives a screen with
 * a short JavaScript snippet passed through WidgetsScript.intent. The service test binds the
 * screen to a real service instance, exchanges PING and PONG through the socket streams, and
 * finally stops the service from the device manager list, checking that the connection drops.
 */
package br.net.ralredex.ecma.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import br.net.ralredex.api.bluetooth.Device;
import br.net.ralredex.api.bluetooth.DeviceBluetoothSPPService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** Telas Bluetooth dos scripts: escolher o dispositivo, conversar com ele pelo serviço SPP e encerrar o serviço. */
@RunWith(RobolectricTestRunner.class)
public class DevicesBluetoothTest {

	/**
	 * Used both as the bonded printer's address and as the SPP connect target.
	 */
	private static final String IMPRESSORA = "00:11:22:33:44:55";

	private Application app;
	private BluetoothAdapter adaptador;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adaptador = BluetoothAdapter.getDefaultAdapter();
		// Every test starts with the adapter switched on.
		shadowOf(adaptador).setEnabled(true);
	}

	/**
	 * Builds a shadow device with the given address, name and bond state, for example BOND_NONE
	 * for a device that is only found by discovery.
	 */
	private static BluetoothDevice dispositivo(String endereco, String nome, int ligacao) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(endereco);
		shadowOf(device).setName(nome);
		shadowOf(device).setBondState(ligacao);
		return device;
	}

	@Test
	public void pickingADeviceHandsOnItsAddressAndName() {
		shadowOf(adaptador).setBondedDevices(Collections.singleton(dispositivo(IMPRESSORA, "Impressora", BluetoothDevice.BOND_BONDED)));
		EcmaDiscoveryScriptActivity tela = Robolectric.buildActivity(EcmaDiscoveryScriptActivity.class, WidgetsScript.intent(
				EcmaDiscoveryScriptActivity.class, "{ onCreate: function(s) { this.setContentView(R.layout.device_list);"
						+ " this.loadDevices(); this.Discovery(); } }")).setup().get();
		// Discovery() in the script starts adapter discovery.
		assertTrue(adaptador.isDiscovering());
		// Simulates discovery finding an unbonded device. Idling the main looper delivers the
		// broadcast to the screen.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, dispositivo("66:77:88:99:AA:BB", "Balança", BluetoothDevice.BOND_NONE)));
		shadowOf(Looper.getMainLooper()).idle();

		ListView pareados = tela.findViewById(R.id.paired_devices);
		ListView novos = tela.findViewById(R.id.new_devices);
		// Each list entry is the name and the address joined by a newline.
		assertEquals("Impressora\n" + IMPRESSORA, pareados.getAdapter().getItem(0));
		assertEquals("Balança\n66:77:88:99:AA:BB", novos.getAdapter().getItem(0));

		// The shadow list view needs its rows built before performItemClick can click one.
		shadowOf(novos).populateItems();
		shadowOf(novos).performItemClick(0);
		assertTrue(tela.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		Intent escolhido = shadowOf(tela).getResultIntent();
		assertEquals("66:77:88:99:AA:BB", escolhido.getStringExtra(Device.EXTRA_DEVICE_ADDRESS));
		assertEquals("Balança", escolhido.getStringExtra(Device.EXTRA_DEVICE_NAME));
		// Picking a device also stops discovery.
		assertTrue(!adaptador.isDiscovering());
	}

	/** Issue 23 #52: sem aparelhos pareados, o toque na linha que o diz não escolhe nada. */
	@Test
	public void noPairedDevicesRowPicksNothing() {
		EcmaDiscoveryScriptActivity tela = Robolectric.buildActivity(EcmaDiscoveryScriptActivity.class, WidgetsScript.intent(
				EcmaDiscoveryScriptActivity.class, "{ onCreate: function(s) { this.setContentView(R.layout.device_list); this.loadDevices(); } }"))
				.setup().get();
		// With nothing bonded, row 0 of the paired list is the notice row. Clicking it leaves the
		// screen open, and the result stays at the default RESULT_CANCELED.
		ListView pareados = tela.findViewById(R.id.paired_devices);
		shadowOf(pareados).populateItems();
		shadowOf(pareados).performItemClick(0);
		assertTrue(!tela.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());
	}

	@Test
	public void scriptTalksToTheDeviceThroughTheSppServiceAndStopsIt() throws Exception {
		// O sistema liga a tela ao serviço do app.
		ServiceController<DeviceBluetoothSPPService> servico = Robolectric.buildService(DeviceBluetoothSPPService.class).create();
		// The package makes the action intent explicit. The shadow maps bindService for it to the
		// built service and that service's binder.
		Intent acao = new Intent("br.net.ralredex.BLUETOOTHSPPSERVICE").setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(acao,
				new ComponentName(app, DeviceBluetoothSPPService.class), servico.get().onBind(acao));

		// O Robolectric entrega um onServiceConnected a cada bindService (o Android, um por conexão): o script
		// conecta no onResume, depois que a ligação feita no onCreate chegou.
		ActivityController<EcmaBluetoothDeviceScriptActivity> tela = Robolectric.buildActivity(EcmaBluetoothDeviceScriptActivity.class, WidgetsScript.intent(
				EcmaBluetoothDeviceScriptActivity.class, "{ onCreate: function(s) { var tela = this;"
						+ " this.setOnStateConnectedListener(function(msg) { tela.sendMessage('PING'); });"
						+ " this.setOnMessageReadListener(function(msg) {"
						+ "  android.widget.Toast.makeText(tela, 'Recebido: ' + new java.lang.String(msg.obj, 0, msg.arg1), 0).show(); });"
						+ " }, onResume: function() { this.connectDevice('" + IMPRESSORA + "', true); } }")).create();
		shadowOf(Looper.getMainLooper()).idle();
		tela.start().resume().visible();
		// This socket is for the same address and SPP UUID, and its output sink holds what was
		// written to the printer.
		BluetoothSocket socket = adaptador.getRemoteDevice(IMPRESSORA).createRfcommSocketToServiceRecord(Device.SPP_UUID);
		InputStream enviado = shadowOf(socket).getOutputStreamSink();
		// Polls for up to 200 rounds of 10 ms, idling the main looper each round, until the 4
		// bytes of PING arrive.
		for (int i = 0; i < 200 && enviado.available() < 4; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, enviado.available());
		byte[] ping = new byte[4];
		assertEquals(4, enviado.read(ping));
		assertEquals("PING", new String(ping, StandardCharsets.US_ASCII));

		// Feeding PONG into the socket's input reaches the script's read listener. The listener
		// builds the toast text from the bytes in msg.obj and the count in msg.arg1.
		shadowOf(socket).getInputStreamFeeder().write("PONG".getBytes(StandardCharsets.US_ASCII));
		shadowOf(socket).getInputStreamFeeder().flush();
		// The same polling, this time waiting for the listener's toast.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Recebido: PONG", ShadowToast.getTextOfLatestToast());

		// The service still holds the connected device for this address.
		Device device = servico.get().getDevice(IMPRESSORA, true);
		assertEquals(Device.STATE_CONNECTED, device.getState());
		// Opening the device manager list shows a confirmation dialog, and its positive button
		// stops the SPP service.
		Robolectric.buildActivity(EcmaDeviceManagerScriptListActivity.class).setup();
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent parar = shadowOf(app).getNextStoppedService();
		assertEquals("br.net.ralredex.BLUETOOTHSPPSERVICE", parar.getAction());
		// Destroying the service drops the device back to STATE_NONE.
		servico.destroy();
		assertEquals(Device.STATE_NONE, device.getState());
	}
}
