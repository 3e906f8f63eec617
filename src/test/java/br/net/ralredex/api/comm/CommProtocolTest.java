/*
 * Points Server.url at a local HttpServer whose status and body each test sets through responder.
 * It then checks that polling, login and queued sending treat a reply outside the protocol as a
 * failure. Such a reply must store no data and lose no queued message. The handler reads codigo
 * and corpo on every request, so responder must run before the call that reaches the server.
 */
package br.net.ralredex.api.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.Server;
import br.net.ralredex.api.notification.NotificationController;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Respostas fora do protocolo (HTTP de erro, corpo vazio, código desconhecido) de um servidor com defeito. */
public class CommProtocolTest extends CommTestBase {

	/**
	 * Created before each test on a free loopback port and stopped after it.
	 */
	private HttpServer defeituoso;
	private int codigo;
	private byte[] corpo;

	@Before
	public void servidorComDefeito() throws Exception {
		sessaoGravada(1, 100, 5001);
		defeituoso = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5);
		defeituoso.createContext("/", troca -> {
			troca.getRequestBody().readAllBytes();
			// For HttpServer a length of -1 means no body, while 0 would mean chunked encoding, so
			// an empty corpo is sent as no body at all.
			troca.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		defeituoso.start();
		// The context registered at "/" also catches this "/servico/" path and anything below it.
		Server.url = "http://127.0.0.1:" + defeituoso.getAddress().getPort() + "/servico/";
	}

	@After
	public void pararDefeituoso() {
		defeituoso.stop(0);
	}

	/**
	 * Each int is narrowed to a byte, so responder(200, 0x7F, 1, 2) gives a three-byte body 7F 01
	 * 02.
	 */
	private void responder(int codigo, int... bytes) {
		this.codigo = codigo;
		corpo = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			corpo[i] = (byte) bytes[i];
		}
	}

	@Test
	public void consultaComErroCorpoVazioOuCodigoDesconhecidoNaoGravaNada() {
		SincronizacaoServer sincronizacao = new SincronizacaoServer(app, new AsyncCommunication(app));
		// HTTP 503 with one byte and HTTP 200 with an empty body each leave status 4. A 200 reply
		// starting with an unknown code leaves status 2. None of them stores a process definition.
		responder(503, 1);
		sincronizacao.efetuarPooling();
		assertEquals(4, sincronizacao.status);
		responder(200);
		sincronizacao.efetuarPooling();
		assertEquals(4, sincronizacao.status);
		responder(200, 0x7F, 1, 2);
		sincronizacao.efetuarPooling();
		assertEquals(2, sincronizacao.status);
		assertTrue(DefinicaoProcesso.getAll().isEmpty());
	}

	@Test
	public void loginComRespostaForaDoProtocoloDaErro() throws Exception {
		responder(500, 0);
		// A non-200 status gives a message carrying the code. An empty body and a one-byte
		// unexpected body both give the invalid-response text.
		assertEquals("Falha de comunicação (HTTP 500)", CommandManager.login(app, null, "1-100", false));
		responder(200);
		assertEquals("Resposta inválida do servidor", CommandManager.login(app, null, "1-100", false));
		responder(200, 9);
		assertEquals("Resposta inválida do servidor", CommandManager.login(app, null, "1-100", false));
	}

	@Test
	public void envioRecusadoDeixaAMensagemNaFila() {
		// Queues one boot message; the refused send must leave the count at 1.
		NotificationController.enviarNotificacao(NotificationController.NOTIFICATION_BOOT);
		responder(500);
		BinaryCommandServer envio = new BinaryCommandServer(app, new AsyncCommunication(app));
		envio.processar();
		assertEquals(4, envio.status);
		assertEquals(1, BinaryCommandServer.count());
	}
}
