package br.net.ralredex.ecma.view;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import br.net.ralredex.api.bluetooth.Device;
import br.net.ralredex.api.bluetooth.DeviceBluetoothSPPService;
import br.net.ralredex.api.interfaces.IHandler;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.interfaces.IBaseActivity;

import java.nio.charset.Charset;

import org.slf4j.Logger;

/**
 * Activity Bluetooth Device.
 */
public class EcmaBluetoothDeviceScriptActivity extends EcmaCommandScriptActivity implements IBaseActivity {

	public final static String TAG = "EcmaBluetoothDeviceScriptActivity";
	private static final Logger LOG = Logs.of(EcmaBluetoothDeviceScriptActivity.class);

	/**
	 * These are optional callbacks for device events. Each stays null until its setter is called,
	 * and a null callback means that event is skipped, except reads, which log a warning.
	 */
	private IHandler stateOperationalHandler = null;
	private IHandler stateConnectedHandler = null;
	private IHandler stateConnectingHandler = null;
	private IHandler stateDisconnectedHandler = null;
	private IHandler stateListenHandler = null;
	private IHandler stateNoneHandler = null;
	private IHandler messageWriteHandler = null;
	private IHandler messageReadHandler = null;
	private IHandler messageDeviceNameHandler = null;
	private IHandler messageToastHandler = null;
	// Bound Bluetooth SPP service
	private DeviceBluetoothSPPService bluetoothSPPService;
	private Device device = null;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	private String deviceAddress = null;
	private String deviceName = null;
	private boolean deviceSecure = false;
	private boolean isBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initializerOnCreate(Bundle savedInstanceState) {
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The service is started and bound before the base initialization runs. Binding completes
		// asynchronously in mConnection, so bluetoothSPPService is still null right after this
		// call.
		this.startDeviceBluetoothSPPService();
		super.initializerOnCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// 3 is only the request code that is passed back to onActivityResult.
			startActivityForResult(enableIntent, 3);
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onPause-START");
		}
		// Pending messages with these codes are dropped so that none is handled after the activity
		// is gone.
		if (mHandler != null) {
			mHandler.removeMessages(Device.MESSAGE_STATE_CHANGE);
			mHandler.removeMessages(Device.MESSAGE_WRITE);
			mHandler.removeMessages(Device.MESSAGE_READ);
			mHandler.removeMessages(Device.MESSAGE_DEVICE_NAME);
			mHandler.removeMessages(Device.MESSAGE_TOAST);
		}
		if (mConnection != null) {
			// Unbinds on the application context, the same context used by bindService in
			// startDeviceBluetoothSPPService.
			this.getApplicationContext().unbindService(mConnection);
		}
		super.onDestroy();
	}

	/**
	 * The Handler that gets information back from the Bluetooth device.
	 * Message codes: 10 state change, 11 read, 12 write, 13 device name,
	 * 14 toast, 15 send.
	 */
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Device.MESSAGE_STATE_CHANGE:
					// arg1 holds the new state: 0 none, 1 listen, 2 connecting,
					// 3 connected, 4 disconnected, 6 operational
					switch (msg.arg1) {
						case Device.STATE_CONNECTED:
							if (stateConnectedHandler != null) {
								stateConnectedHandler.handle(msg);
							}
							break;
						case Device.STATE_CONNECTING:
							if (stateConnectingHandler != null) {
								stateConnectingHandler.handle(msg);
							}
							break;
						case 1:
							if (stateListenHandler != null) {
								stateListenHandler.handle(msg);
							}
							break;
						case Device.STATE_OPERATIONAL:
							if (stateOperationalHandler != null) {
								stateOperationalHandler.handle(msg);
							}
							break;
						case Device.STATE_NONE:
							if (stateNoneHandler != null) {
								stateNoneHandler.handle(msg);
							}
							break;
						case Device.STATE_DISCONNECTED:
							// On a disconnect with no bound service, the service is started and
							// bound again before the callback runs.
							if (bluetoothSPPService == null) {
								startDeviceBluetoothSPPService();
							}
							if (stateDisconnectedHandler != null) {
								stateDisconnectedHandler.handle(msg);
							}
							break;
					}
					break;
				case Device.MESSAGE_WRITE:
					if (messageWriteHandler != null) {
						messageWriteHandler.handle(msg);
					}
					break;
				case Device.MESSAGE_READ:
					if (messageReadHandler != null) {
						messageReadHandler.handle(msg);
					} else {
						if (LOG.isWarnEnabled()) {
							LOG.warn("HANDLER NÃO FOI LOCALIZADO!!!");
						}
					}
					break;
				case Device.MESSAGE_DEVICE_NAME:
					// save the connected device's name
					if (messageDeviceNameHandler != null) {
						messageDeviceNameHandler.handle(msg);
					}
					// The name is stored after the callback runs, so a callback calling
					// getDeviceName still sees the previous name.
					deviceName = msg.getData().getString(Device.DEVICE_NAME);
					break;
				case Device.MESSAGE_TOAST:
					if (messageToastHandler != null) {
						messageToastHandler.handle(msg);
					}
					break;
				case 15:
					if (device != null) {
						// For code 15, obj holds the byte array queued by sendMessage(byte[]).
						byte[] writeBuf = (byte[]) msg.obj;
						device.write(writeBuf);
					}
					break;
			}
		}
	};

	/**
	 * Return the Handler used by the Bluetooth device to handle
	 * receiving messages
	 *
	 * @return the Bluetooth message handler
	 */
	public Handler getBluetoothHandler() {
		return mHandler;
	}

	public void setOnStateConnectedListener(IHandler stateConnectedHandler) {
		this.stateConnectedHandler = stateConnectedHandler;
	}

	public void setOnStateConnectingListener(IHandler stateConnectingHandler) {
		this.stateConnectingHandler = stateConnectingHandler;
	}

	public void setOnStateDisconnectedListener(IHandler stateDisconnectedHandler) {
		this.stateDisconnectedHandler = stateDisconnectedHandler;
	}

	public void setOnStateListenListener(IHandler stateListenHandler) {
		this.stateListenHandler = stateListenHandler;
	}

	public void setOnStateNoneListener(IHandler stateNoneHandler) {
		this.stateNoneHandler = stateNoneHandler;
	}

	public void setOnMessageWriteListener(IHandler messageWriteHandler) {
		this.messageWriteHandler = messageWriteHandler;
	}

	public void setOnMessageReadListener(IHandler messageReadHandler) {
		this.messageReadHandler = messageReadHandler;
	}

	public void setOnMessageDeviceNameListener(IHandler messageDeviceNameHandler) {
		this.messageDeviceNameHandler = messageDeviceNameHandler;
	}

	public void setOnMessageToastListener(IHandler messageToastHandler) {
		this.messageToastHandler = messageToastHandler;
	}

	public void setOnStateOperationalListener(IHandler stateOperationalHandler) {
		this.stateOperationalHandler = stateOperationalHandler;
	}

	/**
	 * Establish connection with other device
	 *
	 * @param data   An {@link Intent} with {@link
	 *               Device#EXTRA_DEVICE_ADDRESS} extra.
	 * @param secure Socket Security type - Secure (true) , Insecure (false)
	 */
	public void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		deviceAddress = data.getExtras().getString(Device.EXTRA_DEVICE_ADDRESS);
		// The intent must carry extras, because getExtras() returns null on an intent without
		// them.
		deviceName = data.getExtras().getString(Device.EXTRA_DEVICE_NAME);
		connectDevice(deviceAddress, secure);
	}

	public void updateDevice(Intent data, boolean secure) {
		// Get the device MAC address
		deviceAddress = data.getExtras().getString(Device.EXTRA_DEVICE_ADDRESS);
		deviceName = data.getExtras().getString(Device.EXTRA_DEVICE_NAME);
		// This only records the target and does not connect. A connection starts when the service
		// binds or when connectDevice is called.
		deviceSecure = secure;
	}

	/**
	 * Establish connection with other Bluetooth device.
	 *
	 * @param deviceAddress The MAC address of device.
	 * @param secure        Socket Security type - Secure (true) , Insecure (false)
	 */
	public void connectDevice(String deviceAddress, boolean secure) {
		this.deviceAddress = deviceAddress;
		this.deviceSecure = secure;
		// When the service is not bound yet, the address and secure flag are kept.
		// onServiceConnected then connects once binding completes.
		if (bluetoothSPPService != null) {
			// Get the BluetoothDevice object
			device = bluetoothSPPService.getDevice(deviceAddress, secure);
			device.setHandler(this.getBluetoothHandler());
			device.connect();
		} else {
			this.startDeviceBluetoothSPPService();
		}
	}

	public void startDeviceBluetoothSPPService() {
		// setPackage limits the action to this app's package. Since Android 5.0, bindService
		// rejects implicit intents that name no package or component.
		Intent intent = new Intent("br.net.ralredex.BLUETOOTHSPPSERVICE");
		intent.setPackage(OSEController.getApplicationContext().getPackageName());
		// Starting the service before binding keeps it running after this activity unbinds.
		this.getApplicationContext().startService(intent);
		// A failed bind is only logged, so bluetoothSPPService stays null.
		if (!this.getApplicationContext().bindService(intent, mConnection, Context.BIND_NOT_FOREGROUND)) {
			if (LOG.isErrorEnabled()) {
				LOG.error("bindService ERROR");
			}
		}
	}

	public String getDeviceAddress() {
		// Returns an empty string rather than null when no address has been set.
		return deviceAddress != null ? deviceAddress : "";
	}

	public boolean getDeviceSecure() {
		return deviceSecure;
	}

	public String getDeviceName() {
		// Returns an empty string rather than null when no name is known.
		return deviceName != null ? deviceName : "";
	}

	/**
	 * Send a message to the connected Device.
	 *
	 * @param message the text to send, encoded as US-ASCII
	 */
	public void sendMessage(String message) {
		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and queue them for writing
			byte[] send = message.getBytes(Charset.forName("US-ASCII"));
			// A null message throws, and an empty one sends nothing. Characters outside US-ASCII
			// are encoded as '?'.
			this.sendMessage(send);
		}
	}

	/**
	 * Send a message to the connected Device.
	 *
	 * @param message the bytes to send
	 */
	public void sendMessage(byte[] message) {
		// Check that we're actually connected before trying anything
		if (device == null || device.getState() != Device.STATE_CONNECTED) {
			// Nothing is written unless a device exists and is in state 3, connected. In that case
			// the bytes are dropped.
			mHandler.obtainMessage(0).sendToTarget();
			return;
		}
		// Check that there's actually something to send
		if (message.length > 0) {
			// The write goes through mHandler as code 15, so device.write runs on the handler's
			// looper thread and not on the caller's.
			mHandler.obtainMessage(15, 3, -1, message).sendToTarget();
		}

	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			DeviceBluetoothSPPService.BluetoothSPPBinder sppBinder = (DeviceBluetoothSPPService.BluetoothSPPBinder) binder;
			bluetoothSPPService = sppBinder.getService();
			if (deviceAddress != null) {
				// Connects to any address recorded before binding finished, using the secure flag
				// saved with it.
				device = bluetoothSPPService.getDevice(deviceAddress, deviceSecure);
				device.setHandler(getBluetoothHandler());
				device.connect();
			}
			isBound = true;
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			isBound = false;
		}
	};

}
