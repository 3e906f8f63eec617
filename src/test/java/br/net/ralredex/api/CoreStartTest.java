/*
 * Robolectric tests of application start-up. Before each test, and again inside tests, a fresh
 * process is simulated: static state is cleared and OSEApplication.onCreate runs again, while the
 * database is kept. A login response is written field by field with DataOutputStream in the order
 * carregarConfiguracao reads it. Identity, settings and one process definition can then be loaded,
 * stored with salvarConfiguracao and checked after another restart. The tests cover server URL
 * setup, a data wipe when the package version name changes, what logout leaves behind, and how the
 * login readers handle an unexpected settings type.
 */
package br.net.ralredex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.WorkManager;

import br.net.ralredex.api.configuration.Configuracao;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.services.OSEService;
import br.net.ralredex.app.OSEApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {

	/**
	 * Held as OSEApplication so onCreate can be called directly to replay a boot.
	 */
	private OSEApplication app;

	@Before
	public void setUp() throws IOException {
		app = (OSEApplication) RuntimeEnvironment.getApplication();
		reiniciar();
	}

	/**
	 * Nova partida do processo: o estado em memória volta ao inicial e o onCreate roda de novo;
	 * o banco fica.
	 */
	private void reiniciar() throws IOException {
		// Static fields outlive a test in the same process, so they are reset by hand before
		// onCreate runs.
		OSEController.controller = null;
		Identificacao.sessao = -1;
		Identificacao.usuario = null;
		Identificacao.nome = null;
		Identificacao.menuId = Integer.MIN_VALUE;
		// Configuracao is reloaded from a short fixed stream so settings read by an earlier test
		// do not carry over.
		Configuracao.configureFromStream(new DataInputStream(new ByteArrayInputStream(new byte[4])));
		Server.url = null;
		while (shadowOf(app).getNextStartedService() != null) ;
		// The empty loop just above drains services started earlier, so later
		// getNextStartedService checks see only what this onCreate starts.
		app.onCreate();
	}

	/** Resposta de login: Identificacao, Configuracao e uma definição (wire-core). */
	private static DataInputStream login(int sessao, byte tipoConfig) throws IOException {
		// Written in read order: the identity block (session, name, a flag, a serial, then menu id
		// 40), a count of two settings each written as key, type byte and value, then a count of
		// one process definition with key 40, its type, label and a script prefixed by its byte
		// length.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(sessao);
		dos.writeUTF("Maria");
		dos.writeBoolean(true);
		dos.writeUTF("SER-1");
		dos.writeInt(40);
		dos.writeInt(2);
		dos.writeUTF(Configuracao.TempoEnvioGPS);
		dos.writeByte(1);
		dos.writeInt(0);
		dos.writeUTF(Configuracao.ControleTelas);
		// Type 3 writes ControleTelas as a long. Any other type byte gets the string "32", which
		// lets the tests send an unknown type (9) or a value of the wrong type (4).
		dos.writeByte(tipoConfig);
		if (tipoConfig == 3) {
			dos.writeLong(Constantes.CONTROLE_TELA_SAIR);
		} else {
			dos.writeUTF("32");
		}
		dos.writeInt(1);
		dos.writeInt(40);
		dos.writeByte(DefinicaoProcesso.PROCESSOTIPO_MENU);
		dos.writeByte(0);
		dos.writeInt(3);
		dos.writeUTF("Menu");
		dos.writeBoolean(true);
		// The length prefix counts UTF-8 bytes, not characters, so the reader knows how many bytes
		// to take.
		byte[] script = "var x = 1;".getBytes("UTF-8");
		dos.writeInt(script.length);
		dos.write(script);
		return new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	@Test
	public void bootConfiguraOControladorSemSessao() {
		// onCreate registers the application in both holders and sets the server URL. The URL is
		// then cleared, and carregarConfiguracao alone must restore the same value.
		assertEquals(app, OSEController.getApplicationContext());
		assertEquals(app, HostApplication.getApplication());
		assertEquals("http://127.0.0.1:8765/servico/", Server.url);
		Server.url = null;
		Server.carregarConfiguracao();
		assertEquals("http://127.0.0.1:8765/servico/", Server.url);
		OSEController c = OSEController.getController();
		assertEquals(0x3F, c.controleTelas);
		assertTrue(c.isGPS);
		// Without a session, boot starts no service.
		assertFalse(OSEController.isConnected());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void novaVersaoApagaOsDadosUmaVez() throws IOException {
		// A saved Processo must survive a plain restart.
		Processo p = new DefinicaoProcesso().criarInstancia();
		p.label = "OS";
		p.save();
		reiniciar();
		assertNotNull(Processo.getByKey(p.key));

		// Changing versionName makes the next boot drop the row. A row saved after that survives
		// the following restart, so the wipe happens once per version change.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.2";
		reiniciar();
		assertNull(Processo.getByKey(p.key));
		// The wipe does not clear the server URL.
		assertEquals("http://127.0.0.1:8765/servico/", Server.url);
		p.save();
		reiniciar();
		assertNotNull(Processo.getByKey(p.key));
	}

	@Test
	public void identidadeEConfiguracoesSobrevivemAoReinicio() throws Exception {
		// Session 7 with ControleTelas of type 3 gives a connected login. usuario is set by hand
		// before salvarConfiguracao runs.
		OSEController.getController().carregarConfiguracao(login(7, (byte) 3));
		Identificacao.usuario = "1-maria";
		OSEController.getController().salvarConfiguracao(app);
		reiniciar();

		// After the restart, identity, menu, definition and settings come back. The service is
		// started, and exactly one unique work is queued under OSEController.TAG.
		assertTrue(Identificacao.isConnected());
		assertEquals("1-maria", Identificacao.usuario);
		assertEquals("Maria", Identificacao.nome);
		assertEquals(40, Identificacao.menuId);
		assertEquals("Menu", DefinicaoProcesso.getByKey(40).rotulo);
		OSEController c = OSEController.getController();
		assertFalse(c.isGPS);
		assertEquals(Constantes.CONTROLE_TELA_SAIR, c.controleTelas);
		Intent servico = shadowOf(app).getNextStartedService();
		assertEquals(OSEService.class.getName(), servico.getComponent().getClassName());
		assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(OSEController.TAG).get().size());

		// Logout clears usuario, and the next boot starts no service, but the name is kept.
		Identificacao.logout(app);
		assertFalse(OSEController.isConnected());
		reiniciar();
		assertFalse(Identificacao.isConnected());
		assertNull(Identificacao.usuario);
		assertEquals("Maria", Identificacao.nome);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void leitoresDoLoginParamNoBlocoInvalido() throws IOException {
		// Tipo 9 não existe: a identificação fica, as configurações e a definição não são lidas.
		OSEController.getController().carregarConfiguracao(login(0, (byte) 9));
		// Session 0 is still enough for isConnected to be true.
		assertTrue(Identificacao.isConnected());
		assertEquals(-1, Configuracao.getInt(Configuracao.TempoEnvioGPS, -1));
		assertNull(DefinicaoProcesso.getByKey(40));

		// Um valor de outro tipo dá o padrão de quem lê.
		OSEController.getController().carregarConfiguracao(login(-1, (byte) 4));
		// Session -1 reads as not connected. Unlike type 9, type 4 does not stop the reader, so
		// the definition written after the settings is still loaded.
		assertFalse(Identificacao.isConnected());
		assertEquals(0, Configuracao.getLong(Configuracao.TempoEnvioGPS, -1));
		assertEquals(-1, Configuracao.getInt(Configuracao.ControleTelas, -1));
		assertEquals("var x = 1;", DefinicaoProcesso.getByKey(40).script);
	}
}
