package br.net.ralredex.api.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import br.net.ralredex.api.slf4j.Logs;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Serviço (ação "br.net.ralredex.BLUETOOTHSPPSERVICE") que mantém as conexões SPP por endereço,
 * para que sobrevivam às telas que as usam. Parar o serviço encerra todas.
 */
public class DeviceBluetoothSPPService extends Service {

	private static final Logger LOG = Logs.of(DeviceBluetoothSPPService.class);

	private final IBinder binder = new BluetoothSPPBinder();

	private final Map<String, Device> devices = new HashMap<String, Device>();

	/**
	 * O Device do endereço; um pedido com outro modo (seguro/inseguro) encerra o anterior e cria
	 * outro.
	 */
	public synchronized Device getDevice(String address, boolean secure) {
		Device device = devices.get(address);
		if (device == null || device.isSecure() != secure) {
			if (device != null) {
				device.stop();
			}
			device = new Device(address, secure);
			devices.put(address, device);
		}
		return device;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public synchronized void onDestroy() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onDestroy");
		}
		for (Device device : devices.values()) {
			device.stop();
		}
		devices.clear();
		super.onDestroy();
	}

	public class BluetoothSPPBinder extends Binder {

		public DeviceBluetoothSPPService getService() {
			return DeviceBluetoothSPPService.this;
		}
	}
}
