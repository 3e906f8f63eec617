/*
 * Checks file downloads from the test server. A plain file goes into the temp folder and is handed
 * to a viewer through the FileProvider. A zip is unpacked into app storage. An APK is fetched by
 * the system DownloadManager, whose completion broadcast opens the installer. The test does the
 * download service's work itself by copying the requested URL to the requested destination. A
 * missing file must fail both download routes and leave nothing on disk.
 */
package br.net.ralredex.api.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import br.net.ralredex.api.Server;
import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.Decompress;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.ecma.view.script.ScriptBroker;
import br.net.ralredex.ecma.view.util.ImageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

public class CommFilesTest extends CommTestBase {

	private File baixar(String nome) throws Exception {
		AtomicReference<File> baixado = new AtomicReference<>();
		// On failure an empty File is stored, so null means still waiting and new File("") means
		// the download failed.
		DirectoryManager.downloadFile(app, nome, Server.url + "arquivos/" + nome, (ok, arquivo) -> baixado.set(ok ? arquivo : new File("")));
		esperar("download de " + nome, () -> baixado.get() != null);
		return baixado.get();
	}

	private byte[] dado(String nome) throws Exception {
		// Expected bytes, read from the server's data folder.
		return Files.readAllBytes(new File(pastaDados, "arquivos/" + nome).toPath());
	}

	@Test
	public void arquivosDosScriptsSaoBaixadosDescompactadosEInstalados() throws Exception {
		sessaoGravada(1, 100, 5001);
		File manual = baixar("manual.txt");
		// The file lands in the temp directory under its own name.
		assertEquals(new File(DirectoryManager.getTempDirectoryPath(app), "manual.txt"), manual);
		assertArrayEquals(dado("manual.txt"), Files.readAllBytes(manual.toPath()));

		// o leitor de PDF recebe o arquivo baixado pelo FileProvider, com permissão de leitura (issue 25)
		ImageUtils.openPDF(app, Server.url + "arquivos/manual.txt", true);
		Intent ler = shadowOf(app).getNextStartedActivity();
		assertEquals("content", ler.getData().getScheme());
		// The read grant must be set, or the viewer could not open the content URI.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, ler.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try (InputStream pdf = app.getContentResolver().openInputStream(ler.getData())) {
			assertArrayEquals(dado("manual.txt"), pdf.readAllBytes());
		}

		File destino = new File(app.getFilesDir(), "modelos");
		Decompress.unzipFrom(app, baixar("modelos.zip").getPath(), destino.getPath());
		assertArrayEquals(dado("modelos/checklist.txt"), Files.readAllBytes(new File(destino, "checklist.txt").toPath()));

		// as pastas públicas (Download) ficam dentro do armazenamento externo, como num aparelho
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		DirectoryManager.downloadFileToPublicFolder(app, "Atualização", "ose.apk", Server.url + "arquivos/ose-atualizacao.apk", true);
		// Request 0 is the first one enqueued in this test, and its id is the 0 sent below.
		ShadowDownloadManager.ShadowRequest pedido = shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0));
		// o serviço de downloads do sistema: baixa o endereço pedido para o destino e avisa o fim
		try (InputStream in = new URL(pedido.getUri().toString()).openStream()) {
			Files.copy(in, new File(pedido.getDestination().getPath()).toPath());
		}
		// issue 24 #50: o fim de outro download não instala nada
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		// Id 0 is this test's request, whose completion opens the installer.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		// issue 24 #40: o aviso do fim é ouvido uma vez só
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());

		Intent instalar = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, instalar.getAction());
		assertEquals("application/vnd.android.package-archive", instalar.getType());
		// The APK is shared through the app's own FileProvider authority, which is the package
		// name plus ".fileprovider".
		assertEquals(app.getPackageName() + ".fileprovider", instalar.getData().getAuthority());
		try (InputStream apk = app.getContentResolver().openInputStream(instalar.getData())) {
			assertArrayEquals(Files.readAllBytes(new File(pedido.getDestination().getPath()).toPath()), apk.readAllBytes());
		}
		// issue 24 #72: o FileProvider não tem a coluna _data, então vale o caminho do próprio URI
		assertEquals(instalar.getData().getPath(), BitmapManager.getRealPathFromURI(instalar.getData()));
	}

	/** Issue 24 #82, issue 26 #59: um arquivo que o servidor não tem (404) falha nos dois downloads e nada fica gravado. */
	@Test
	public void arquivoQueOServidorNaoTemNaoEGravado() throws Exception {
		// Before any session, the generic download already reports failure as the empty File.
		assertEquals(new File(""), baixar("ausente.txt"));
		assertFalse(new File(DirectoryManager.getTempDirectoryPath(app), "ausente.txt").exists());

		sessaoGravada(1, 100, 5001);
		// Stays null until the callback runs, then holds the success flag.
		AtomicReference<Boolean> ok = new AtomicReference<>();
		ScriptBroker.downloadFile(app, "ausente.txt", Server.url + "arquivos/ausente.txt", (sucesso, dados) -> ok.set(sucesso));
		esperar("download de ausente.txt", () -> ok.get() != null);
		assertFalse(ok.get());
		assertFalse(new File(DirectoryManager.getTempDirectoryPath(app), "ausente.txt").exists());
	}
}
