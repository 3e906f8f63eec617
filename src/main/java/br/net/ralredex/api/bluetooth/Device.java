/*
 * Manages one Bluetooth serial connection and reports its progress to an optional Handler.
 * connect() cancels any earlier threads, sets CONNECTING and starts ConnectThread, which opens the
 * RFCOMM socket off the caller's thread. On success, connected() starts ConnectedThread, which
 * reads in a loop and posts each chunk as MESSAGE_READ. State, handler and thread references are
 * guarded by the Device monitor. Each worker checks that it is still the current thread before
 * changing state, so a thread left over from an earlier connect() or stop() exits without touching
 * state.
 */
package br.net.ralredex.api.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import br.net.ralredex.api.slf4j.Logs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Uma conexão Bluetooth SPP (RFCOMM) com um dispositivo (impressora, balança, leitor). Mesmo
 * modelo de estados de api.socket.CommunicatorSocket; as mensagens ao Handler usam os códigos 10
 * a 14.
 */
public class Device {

	private static final Logger LOG = Logs.of(Device.class);

	// Extras de Intent com o dispositivo escolhido
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";

	// Mensagens enviadas ao Handler
	public static final int MESSAGE_STATE_CHANGE = 10;
	public static final int MESSAGE_READ = 11;
	public static final int MESSAGE_WRITE = 12;
	public static final int MESSAGE_DEVICE_NAME = 13;
	public static final int MESSAGE_TOAST = 14;

	// Chaves do Bundle das mensagens
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Estados da conexão
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_DISCONNECTED = 4;
	public static final int STATE_OPERATIONAL = 6;

	/** UUID padrão do perfil serial (SPP). */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final String address;
	private final boolean secure;
	private Handler handler;
	/**
	 * Only NONE, CONNECTING, CONNECTED and DISCONNECTED are ever stored here, and each change is
	 * posted as arg1 of MESSAGE_STATE_CHANGE.
	 */
	private int state = STATE_NONE;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;

	public Device(String address, boolean secure) {
		this.address = address;
		this.secure = secure;
	}

	public boolean isSecure() {
		return secure;
	}

	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(int state) {
		this.state = state;
		enviar(MESSAGE_STATE_CHANGE, state, -1, null);
	}

	/**
	 * Messages are dropped while no handler is set, and a handler set later does not receive the
	 * earlier ones.
	 */
	private synchronized void enviar(int what, int arg1, int arg2, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
		}
	}

	private synchronized void enviar(int what, String chave, String valor) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			Bundle bundle = new Bundle();
			bundle.putString(chave, valor);
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	/**
	 * Conecta em segundo plano, encerrando antes qualquer conexão anterior deste dispositivo.
	 */
	public synchronized void connect() {
		cancelarThreads();
		setState(STATE_CONNECTING);
		connectThread = new ConnectThread();
		connectThread.start();
	}

	/**
	 * Encerra a conexão; o estado volta a NONE.
	 */
	public synchronized void stop() {
		cancelarThreads();
		setState(STATE_NONE);
	}

	/**
	 * Not synchronized itself, but it is only called from connect() and stop(), which hold the
	 * monitor. Clearing the references makes the ownership checks in the worker threads fail, so a
	 * cancelled thread exits without reporting.
	 */
	private void cancelarThreads() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	/**
	 * The handler sees MESSAGE_DEVICE_NAME, then STATE_CHANGE CONNECTED, then STATE_CHANGE
	 * OPERATIONAL from the ConnectedThread constructor.
	 */
	private synchronized void connected(BluetoothSocket socket, String nome) {
		connectThread = null;
		enviar(MESSAGE_DEVICE_NAME, DEVICE_NAME, nome);
		setState(STATE_CONNECTED);
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();
	}

	/**
	 * The toast is posted before the state change, so a handler reacting to DISCONNECTED has
	 * already shown the reason.
	 */
	private synchronized void falhou(String mensagem) {
		enviar(MESSAGE_TOAST, TOAST, mensagem);
		setState(STATE_DISCONNECTED);
	}

	/**
	 * Escreve só com o estado CONNECTED; os bytes escritos voltam ao Handler (MESSAGE_WRITE).
	 */
	public void write(byte[] out) {
		// The thread reference is taken under the lock, but the write itself runs outside it, so a
		// slow write does not block connect(), stop() or getState().
		ConnectedThread r;
		synchronized (this) {
			if (state != STATE_CONNECTED) return;
			r = connectedThread;
		}
		if (r != null) {
			r.write(out);
		}
	}

	private class ConnectThread extends Thread {
		private BluetoothSocket socket;

		ConnectThread() {
			setName("ConnectThread-" + address);
		}

		@Override
		public void run() {
			// The address stays as the name when the device reports none.
			String nome = address;
			try {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				BluetoothDevice device = adapter.getRemoteDevice(address);
				socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
						: device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				// A descoberta em andamento deixa a conexão lenta.
				adapter.cancelDiscovery();
				// This blocks until the link opens or fails; cancel() closing the socket from
				// another thread makes it throw.
				socket.connect();
				if (device.getName() != null) {
					nome = device.getName();
				}
			} catch (IOException | SecurityException | IllegalArgumentException e) {
				LOG.warn(String.format("Falha ao conectar %s: %s", address, e.toString()));
				// Closes the half-opened socket before deciding whether to report.
				cancel();
				synchronized (Device.this) {
					// The failure is reported only if this is still the current thread; after a
					// newer connect() or stop(), it ends silently.
					if (connectThread == this) {
						connectThread = null;
						falhou("Não foi possível conectar ao dispositivo");
					}
				}
				return;
			}
			synchronized (Device.this) {
				// stop() or a new connect() happened while connecting, so the fresh socket is
				// closed and state is left alone.
				if (connectThread != this) {
					cancel();
					return;
				}
				connected(socket, nome);
			}
		}

		void cancel() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				LOG.warn(e.toString());
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private InputStream in;
		private OutputStream out;
		/**
		 * Volatile so the loop sees cancel() from another thread. It tells a deliberate close,
		 * which also makes read throw, apart from a lost link.
		 */
		private volatile boolean cancelado = false;

		ConnectedThread(BluetoothSocket socket) {
			setName("ConnectedThread-" + address);
			this.socket = socket;
			try {
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (IOException e) {
				LOG.warn("streams do socket não criados");
			}
			// OPERATIONAL é só avisado: getState() continua CONNECTED, e write() segue valendo.
			enviar(MESSAGE_STATE_CHANGE, STATE_OPERATIONAL, -1, null);
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while (!cancelado) {
				try {
					// Blocks until data arrives. For example, 7 bytes read posts arg1 7 with a
					// 7-byte copy, so the next read into the reused buffer cannot change the
					// posted data.
					int bytes = in.read(buffer);
					// A return of -1 (end of stream) is handled like a lost connection.
					if (bytes < 0) {
						throw new IOException("fim do stream");
					}
					enviar(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes));
				} catch (IOException e) {
					if (!cancelado) {
						LOG.warn(String.format("Desconectado: %s", e.toString()));
						synchronized (Device.this) {
							if (connectedThread == this) {
								connectedThread = null;
								falhou("Conexão com o dispositivo perdida");
							}
						}
					}
					return;
				}
			}
		}

		void write(byte[] buffer) {
			try {
				out.write(buffer);
				out.flush();
				// The caller's own array is posted, not a copy.
				enviar(MESSAGE_WRITE, buffer.length, -1, buffer);
			} catch (IOException e) {
				LOG.warn(String.format("Falha ao escrever: %s", e.toString()));
			}
		}

		void cancel() {
			// The flag is set before the close so the resulting read exception is taken as a
			// cancel, not a failure.
			cancelado = true;
			try {
				socket.close();
			} catch (IOException e) {
				LOG.warn(e.toString());
			}
		}
	}
}
