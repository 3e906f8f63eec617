/*
 * Drives SendActivity as if a file were shared to the app by ACTION_SEND with EXTRA_STREAM, then
 * checks the dialog that reports the result. enviar taps the last button of the bottom toolbar. It
 * then waits until the newest alert dialog is the result dialog rather than the progress dialog. A
 * successful send, a refused send and a send without a file must each end on their own message.
 */
package br.net.ralredex.api.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.app.SendActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CommShareTest extends CommTestBase {

	@Test
	public void arquivoCompartilhadoComOAplicativoEEnviado() throws Exception {
		sessaoGravada(1, 100, 5001);
		// Written under the app's external files dir and shared by a file: Uri.
		File arquivo = new File(app.getExternalFilesDir(null), "relatorio.txt");
		Files.writeString(arquivo.toPath(), "relatório da visita");
		Intent compartilhar = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(arquivo));

		SendActivity tela = Robolectric.buildActivity(SendActivity.class, compartilhar).setup().get();
		enviar(tela);

		assertEquals(tela.getString(R.string.msg_sucesso_enviar_arquivo),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		File[] enviados = new File(backend.getRunDir(), "uploads").listFiles((d, n) -> n.endsWith(".txt"));
		assertArrayEquals(Files.readAllBytes(arquivo.toPath()), Files.readAllBytes(enviados[0].toPath()));
	}

	/** Issue 23: o envio recusado pelo servidor (status de erro) e o toque em enviar sem arquivo mostram erro. */
	@Test
	public void envioRecusadoOuSemArquivoMostraErro() throws Exception {
		// Session 4040 is the only change from the successful case, and the upload must now end on
		// the error message.
		sessaoGravada(1, 100, 4040);
		File arquivo = new File(app.getExternalFilesDir(null), "relatorio.txt");
		Files.writeString(arquivo.toPath(), "relatório da visita");
		SendActivity tela = Robolectric.buildActivity(SendActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(arquivo))).setup().get();
		enviar(tela);
		assertEquals(tela.getString(R.string.msg_erro_enviar_arquivo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// sem arquivo o erro aparece na hora, antes de a fila abrir o diálogo de progresso
		ShadowAlertDialog.reset();
		tocarEnviar(Robolectric.buildActivity(SendActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")).setup().get());
		// Here the title, not the message, is compared with msg_error.
		assertEquals(tela.getString(R.string.msg_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/**
	 * The send button is taken as the last child of the bottom toolbar, so reordering that toolbar
	 * changes which button is tapped.
	 */
	private static void tocarEnviar(SendActivity tela) {
		ViewGroup botoes = tela.findViewById(R.id.toolbarBottomHorizontal);
		botoes.getChildAt(botoes.getChildCount() - 1).performClick();
	}

	/** Toca em enviar e espera o diálogo com o resultado. */
	private static void enviar(SendActivity tela) throws Exception {
		tocarEnviar(tela);
		// ProgressDialog is itself an AlertDialog, so it is skipped to wait for the final result
		// dialog.
		esperar("resultado do envio", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}
}
