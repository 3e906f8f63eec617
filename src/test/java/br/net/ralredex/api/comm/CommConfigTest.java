/*
 * Checks that a changed server configuration reaches the device after an app update. The server's
 * data is copied to a temp folder so the test can edit its properties file. The package-replaced
 * broadcast flags the update, and the next cycle's login brings the new values and clears the
 * flag. The log that the new configuration asks for is sent only once a new controller starts.
 */
package br.net.ralredex.api.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import br.net.ralredex.api.configuration.Configuracao;
import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.services.OSEController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;

public class CommConfigTest extends CommTestBase {

	/** Os dados do servidor, numa cópia em que as configurações podem mudar. */
	@Override
	protected File dados() throws Exception {
		Path origem = new File("stubs/backend/data").toPath();
		Path copia = Files.createTempDirectory("ose-dados");
		try (Stream<Path> arquivos = Files.walk(origem)) {
			// Files.walk yields the root first, which is skipped because copia already exists. It
			// yields parents before their contents, so each directory is created before its files.
			// The method-reference cast lets the loop throw IOException from Files.copy.
			for (Path p : (Iterable<Path>) arquivos.skip(1)::iterator) {
				Files.copy(p, copia.resolve(origem.relativize(p).toString()));
			}
		}
		return copia.toFile();
	}

	/** O aparelho atualizado busca a configuração mudada no servidor; ela pede o log, que segue na próxima partida. */
	@Test
	public void configuracaoAlteradaNoServidorChegaAoAparelhoAtualizadoEPedeOLog() throws Exception {
		sessaoGravada(1, 100, 5001);
		OSEController controller = OSEController.getController();
		assertEquals(15, controller.tamanhoFilaDeLog);
		assertTrue(controller.isGPS);
		Path propriedades = new File(pastaDados, "configuracao.properties").toPath();
		// Each replace must find its exact text; if the file differs, nothing is replaced and the
		// assertions below fail.
		Files.writeString(propriedades, Files.readString(propriedades).replace("LogTamanhoFila=15", "LogTamanhoFila=40")
				.replace("TempoEnvioGPS=300000", "TempoEnvioGPS=0").replace("EnviarLogcat=false", "EnviarLogcat=true"));

		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast marks the app as replaced; the cycle that follows must clear the mark.
		assertTrue(ControllerPreferences.getInstance().getAppReplace());
		ciclo();

		assertEquals(40, Configuracao.getInt(Configuracao.LogTamanhoFila, 0));
		assertEquals(40, controller.tamanhoFilaDeLog);
		// TempoEnvioGPS=0 is expected to turn GPS sending off.
		assertFalse(controller.isGPS);
		assertFalse(ControllerPreferences.getInstance().getAppReplace());
		String login = backend.logins().get(backend.logins().size() - 1);
		assertTrue(login, login.contains("usuario=1-100 ") && login.contains("sessao=5001") && login.endsWith("forcar=1 resultado=0"));
		assertTrue(backend.logs().isEmpty());

		// Dropping the singleton makes getController build a new one, and that start is the one
		// that sends the log.
		OSEController.controller = null;
		OSEController.getController();
		esperar("log enviado", () -> !backend.logs().isEmpty());
		assertFalse(backend.logs().get(0).isEmpty());
	}
}
