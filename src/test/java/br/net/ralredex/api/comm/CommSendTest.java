package br.net.ralredex.api.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.ralredex.api.Arquivo;
import br.net.ralredex.api.Processo;
import br.net.ralredex.api.media.ArquivoManager;
import br.net.ralredex.api.media.ControleEnvioArquivo;
import br.net.ralredex.api.notification.NotificationController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class CommSendTest extends CommTestBase {

	@Test
	public void resultadosEventosFotosEArquivosChegamAoServidorESaemDaFila() throws Exception {
		sessaoGravada(1, 100, 5001);
		// The first cycle creates processes 9001 and 9002 locally, and getByKey needs them.
		ciclo();
		Processo.getByKey(9001).finalizar();
		Processo.getByKey(9002).cancelar();
		NotificationController.showNotificationGpsDisable(app);
		// 200 KiB of random bytes from the fixed seed 7, so the photo content is the same on every
		// run.
		byte[] foto = new byte[200 * 1024];
		new Random(7).nextBytes(foto);
		String controleFoto = ArquivoManager.criarControleFoto();
		ArquivoManager.salvarFotoParaEnvio(app, controleFoto, foto);
		byte[] texto = "checklist concluído".getBytes("UTF-8");
		// The text file also takes its control key from criarControleFoto; only the type constant
		// sets it apart from a photo.
		String controleTexto = ArquivoManager.criarControleFoto();
		Arquivo.insert(ControleEnvioArquivo.ARQUIVO_TIPO_TEXTO, controleTexto, texto);
		// The three queued binary messages are the finished result, the cancelled result and the
		// GPS-disabled event; files are counted in their own queues.
		assertEquals(3, BinaryCommandServer.count());

		ciclo();
		List<String> mensagens = backend.mensagensDescritas();
		assertEquals(3, mensagens.size());
		assertTrue(mensagens.get(0), mensagens.get(0).contains("tipo=1 ") && mensagens.get(0).contains("piid=9001 pdid=2 situacao=4 "));
		assertTrue(mensagens.get(1), mensagens.get(1).contains("piid=9002 pdid=2 situacao=6 "));
		assertTrue(mensagens.get(2), mensagens.get(2).contains("tipo=5 ") && mensagens.get(2).contains("evento=2 "));
		assertEquals(0, BinaryCommandServer.count());

		assertArrayEquals(foto, Files.readAllBytes(backend.upload(controleFoto).toPath()));
		assertEquals(4, new File(backend.getRunDir(), "uploads/" + controleFoto).list().length);
		assertArrayEquals(texto, Files.readAllBytes(backend.upload(controleTexto).toPath()));
		assertEquals(ArquivoCommandServer.SITUACAO_ENVIADO, Arquivo.getSituacao(controleFoto));
		assertEquals(ArquivoCommandServer.SITUACAO_ENVIADO, Arquivo.getSituacao(controleTexto));
		// Both file queues must be empty once each file reaches SITUACAO_ENVIADO.
		assertEquals(0, ArquivoCommandServer.count(app) + TransferWithValidationCommandServer.count(app));
	}
}
