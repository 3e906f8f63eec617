package br.net.ralredex.api.comm;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import br.net.ralredex.api.socket.SocketController;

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
}
