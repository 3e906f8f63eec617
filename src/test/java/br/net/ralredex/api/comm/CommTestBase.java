package br.net.ralredex.api.comm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.configuration.Configuracao;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.services.OSEWorkConsumer;
import br.net.ralredex.backend.BackendStandIn;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base dos testes de comunicação: o substituto do servidor roda em 127.0.0.1:8765 (url_base) durante cada teste, com
 * os dados de {@link #dados()}; o estado estático do aplicativo (que passa de um teste a outro) começa limpo.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CommTestBase {

	protected final Application app = RuntimeEnvironment.getApplication();
	protected final BackendStandIn backend = new BackendStandIn();
	protected File pastaDados;

	protected File dados() throws Exception {
		return new File("stubs/backend/data");
	}

	@Before
	public void iniciarServidor() throws Exception {
		pastaDados = dados();
		backend.start(BackendStandIn.PORTA, pastaDados);
		esquecerSessao();
		OSEController.applicationContext = app;
		OSEController.getController();
	}

	@After
	public void pararServidor() throws Exception {
		esquecerSessao();
		backend.stop();
	}

	/** Aparelho sem sessão nem configurações recebidas. */
	private void esquecerSessao() throws Exception {
		Identificacao.sessao = -1;
		Identificacao.usuario = null;
		Identificacao.licenca = null;
		Identificacao.menuId = Integer.MIN_VALUE;
		Identificacao.menu = null;
		Configuracao.configureFromStream(new DataInputStream(new ByteArrayInputStream(new byte[4])));
		OSEController.controller = null;
	}

	/** Um aparelho que já entrou antes: a identificação gravada é lida na partida do controlador. */
	protected void sessaoGravada(int empresa, int usuario, int sessao) {
		Identificacao.sessao = sessao;
		Identificacao.empresaId = empresa;
		Identificacao.usuario = empresa + "-" + usuario;
		Identificacao.salvarConfiguracao(app);
		OSEController.controller = null;
		OSEController.getController();
	}

	/** Um passo do trabalho em segundo plano (um ciclo de comunicação), até o fim. */
	protected void ciclo() throws Exception {
		OSEWorkConsumer consumidor = new OSEWorkConsumer(app);
		consumidor.doWork();
		assertTrue(consumidor.aguardarFim(30000));
	}

	/** Espera a condição rodando a fila da thread principal (respostas do OkHttp e AsyncTask chegam por ela). */
	protected static void esperar(String oQue, BooleanSupplier condicao) throws InterruptedException {
		for (int vez = 0; !condicao.getAsBoolean(); vez++) {
			assertTrue("tempo esgotado esperando: " + oQue, vez < 600);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
