/*
 * Tests ScriptBroker helpers directly, without a script. It covers how a file name maps to the
 * assets or temp folder, the time read from a correlation id and encryption compared with the
 * Encryption class. It also covers unzipping into the assets folder, the carriage-return frame and
 * Gson output limited to @Expose fields. escrever writes the small UTF-8 files that the path tests
 * look up.
 */
package br.net.ralredex.ecma.view.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.net.ralredex.api.security.Encryption;
import br.net.ralredex.api.util.DirectoryManager;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 9, #1-#5, and issue 15, #5-#6: ScriptBroker's paths (the address join is in DevicesGeoTest), correlation date, encryption, unzip and JSON exclusion.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptBrokerSlipsTest {

	static class Registro {
		@Expose
		String nome = "OS 1";
		String senha = "x";
	}

	private final Context app = RuntimeEnvironment.getApplication();

	private static File escrever(String dir, String nome) throws Exception {
		File f = new File(dir, nome);
		Files.write(f.toPath(), "ok".getBytes("UTF-8"));
		return f;
	}

	@Test
	public void pathsJoinTheirParts() throws Exception {
		File modelo = escrever(DirectoryManager.getAssetsDirectoryPath(app), "modelo.txt");
		File baixado = escrever(DirectoryManager.getTempDirectoryPath(app), "baixado.txt");
		// Each name resolves to the folder where its file was written: assets for modelo.txt and
		// temp for baixado.txt.
		assertEquals(modelo.getPath(), ScriptBroker.pathLocation("modelo.txt"));
		assertEquals(baixado.getPath(), ScriptBroker.pathLocation("baixado.txt"));

		// a file already downloaded is answered at once, without a request
		final List<String> resposta = new ArrayList<>();
		// Nothing is expected to answer on loopback port 1. A true result carrying the temp path
		// shows the existing file was used, and the callback had already run when the list is
		// checked.
		ScriptBroker.downloadFile(app, "baixado.txt", "http://127.0.0.1:1/baixado.txt", (ok, dados) -> resposta.add(ok + " " + dados[0]));
		assertEquals(Arrays.asList("true " + baixado.getPath()), resposta);
	}

	@Test
	public void correlationDateIsReadAsFlatDateTime() throws Exception {
		// The digits before the underscore are parsed in flat yyyyMMddHHmmss form in the default
		// time zone, and the _1 suffix plays no part.
		long esperado = new SimpleDateFormat("yyyyMMddHHmmss").parse("20240305140709").getTime();
		assertEquals(Long.valueOf(esperado), ScriptBroker.getDateTimeOriginalByCorrelation("20240305140709_1"));
	}

	@Test
	public void encryptUsesTheKeyAsKey() {
		String cifrado = ScriptBroker.encrypt("texto da OS", "chave123");
		// Encryption.encrypt takes the key first and the text second, the reverse of
		// ScriptBroker.encrypt. Equal output shows the key goes into the key slot.
		assertEquals(new Encryption().encrypt("chave123", "texto da OS"), cifrado);
		assertEquals("texto da OS", ScriptBroker.decrypt(cifrado, "chave123"));
	}

	@Test
	public void unzipFromExtractsIntoTheAppFiles() throws Exception {
		File zip = new File(DirectoryManager.getTempDirectoryPath(app), "pacote.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("pacote.txt"));
			out.write("ok".getBytes("UTF-8"));
			// issue 15 #6: um arquivo numa pasta que o zip não traz como entrada
			out.putNextEntry(new ZipEntry("pacote/leia.txt"));
			out.write("ok".getBytes("UTF-8"));
		}
		final boolean[] ok = {false};
		// The flag is read right after the call, so unzipFrom must report success before
		// returning.
		ScriptBroker.unzipFrom(zip.getPath(), "senha", (sucesso, dados) -> ok[0] = sucesso);
		assertTrue(ok[0]);
		assertTrue(new File(DirectoryManager.getAssetsDirectoryPath(app), "pacote.txt").exists());
		// The nested file must exist even though the zip has no directory entry for pacote/, so
		// its parent folder is created on demand.
		assertTrue(new File(DirectoryManager.getAssetsDirectoryPath(app), "pacote/leia.txt").exists());
	}

	/** Issue 15 #5: o quadro do dispositivo termina no CR (0x0D). */
	@Test
	public void writeCREndsTheCommandWithACarriageReturn() throws Exception {
		ByteArrayOutputStream quadro = new ByteArrayOutputStream();
		ScriptBroker.writeCR(quadro, "PING");
		// PING followed by CR is 5 ASCII bytes.
		assertArrayEquals("PING\r".getBytes("US-ASCII"), quadro.toByteArray());
	}

	@Test
	public void toJsonExcludeKeepsOnlyExposedFields() {
		// Only the @Expose field nome appears; senha is left out.
		assertEquals("{\"nome\":\"OS 1\"}", ScriptBroker.toJsonExclude(new Registro()));
	}
}
