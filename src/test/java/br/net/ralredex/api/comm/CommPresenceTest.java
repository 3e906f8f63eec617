/*
 * Tests the presence channel: one background cycle must open the presence socket and send the
 * Android ID the test set. A bare CommunicatorSocket must post each chunk it reads to its Handler.
 * It must also end in STATE_DISCONNECTED when the peer closes normally or resets. Both tests wait
 * through esperar, which polls a condition while draining the main looper.
 */
package br.net.ralredex.api.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import br.net.ralredex.api.socket.CommunicatorSocket;
import br.net.ralredex.api.socket.SocketController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CommPresenceTest extends CommTestBase {

	@Test
	public void cicloConectaOSocketDePresencaEEnviaOImei() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		sessaoGravada(1, 100, 5001);
		ciclo();
		esperar("IMEI no socket de presença", () -> !backend.presencas().isEmpty());
		assertEquals("127.0.0.1", SocketController.SERVER_IP);
		assertEquals("a1b2c3d4e5f60718", backend.presencas().get(0));
	}

	/** Issue 22 #12, #47, #80: cada leitura chega com os seus bytes; a conexão fechada ou derrubada encerra a leitura e é avisada. */
	@Test
	public void socketEntregaCadaLeituraEAvisaAQueda() throws Exception {
		// Guarda cada mensagem como o socket a postou, sem tratá-la ainda.
		List<Message> postadas = Collections.synchronizedList(new ArrayList<>());
		// Overriding sendMessageAtTime captures what the socket posts, because the usual send
		// paths of a Handler end in this method, so nothing reaches the main looper.
		// Message.obtain(msg) copies the message, so the captured fields stay intact if the
		// original is recycled.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return postadas.add(Message.obtain(msg));
			}
		};
		// Port 0 picks a free port, and binding to loopback keeps the listener local to the two
		// connections the test opens.
		try (ServerSocket servidor = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			CommunicatorSocket fechada = new CommunicatorSocket(handler);
			fechada.connect("127.0.0.1", servidor.getLocalPort());
			try (Socket lado = servidor.accept()) {
				lado.getOutputStream().write("primeira".getBytes());
				// Waiting for the first read before the second write keeps the two writes from
				// arriving as one chunk, so the reads compare as two strings.
				esperar("primeira leitura", () -> lidas(postadas).size() == 1);
				lado.getOutputStream().write("segunda".getBytes());
			}
			// Leaving the try block closes the accepted side normally, and that end of stream must
			// stop the read loop and mark the socket disconnected.
			esperar("queda avisada", () -> fechada.getState() == CommunicatorSocket.STATE_DISCONNECTED);
			assertEquals(Arrays.asList("primeira", "segunda"), lidas(postadas));
			// The drop must also close the socket's own java.net.Socket.
			assertTrue(fechada.getSocket().isClosed());

			CommunicatorSocket derrubada = new CommunicatorSocket(handler);
			derrubada.connect("127.0.0.1", servidor.getLocalPort());
			Socket lado = servidor.accept();
			// SO_LINGER on with a zero timeout makes close send a TCP reset instead of a normal
			// close, which covers the abrupt-drop path.
			lado.setSoLinger(true, 0);
			lado.close();
			esperar("queda após reset", () -> derrubada.getState() == CommunicatorSocket.STATE_DISCONNECTED);
		}
	}

	/**
	 * Decodes each receive-buffer message: obj holds the buffer and arg1 the count of valid bytes,
	 * so only the first arg1 bytes become text. A synchronizedList must be iterated under its own
	 * lock, because the socket thread may still be adding to it.
	 */
	private static List<String> lidas(List<Message> postadas) {
		List<String> lidas = new ArrayList<>();
		synchronized (postadas) {
			for (Message m : postadas) {
				if (m.what == CommunicatorSocket.MESSAGE_RECEIVER_BUFFER) {
					lidas.add(new String((byte[]) m.obj, 0, m.arg1));
				}
			}
		}
		return lidas;
	}
}
