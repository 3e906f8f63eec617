/*
 * Tests the app's own menu and the screens it opens. home() asks the shared controller's api to
 * show the menu, takes the started intent and builds HomeActivity from it. abre() clicks one
 * button in a fresh menu and returns the class of the screen that button starts. Which buttons
 * show depends on the controleTelas bit mask, which each test sets on the controller before
 * building a menu. The list screens are fed by ScriptStore definitions and saved process
 * instances, on top of the session that ScreensSessao.gravar records before each test, which also
 * deletes every saved process.
 */
package br.net.ralredex.ecma.view.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.ScriptStore;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.ecma.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Menu próprio (menuId = Integer.MIN_VALUE): botões conforme ControleTelas e as telas que abrem.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensHomeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sessao() {
		ScreensSessao.gravar(app);
	}

	/** O menu como o anfitrião o mostra depois do login. */
	private Activity home() {
		// Clearing the queue first makes sure the intent read next is the one showMenu starts, not
		// one left by an earlier abre call in the same test.
		shadowOf(app).clearNextStartedActivities();
		OSEController.getController().oseApi.showMenu();
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), ScreensSessao.tela(menu));
		return Robolectric.buildActivity(HomeActivity.class, menu).setup().get();
	}

	/**
	 * Each call builds a new menu, so the calls below do not share a menu that a previous click
	 * already finished. The menu must finish when a button opens another screen.
	 */
	private String abre(int botao) {
		Activity home = home();
		home.findViewById(botao).performClick();
		assertTrue(home.isFinishing());
		return ScreensSessao.tela(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void mostraSoOsBotoesPermitidosEAbreCadaTela() {
		// Only the list and sync bits are set, so the start-order button must be hidden. The
		// config button is not tied to any bit here and stays visible.
		OSEController.getController().controleTelas = Constantes.CONTROLE_TELA_LISTAR_ORDEM_SERVICO | Constantes.CONTROLE_TELA_SINCRONIZAR;
		Activity home = home();
		assertEquals(View.GONE, home.findViewById(R.id.home_btn_iniciar_os).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_btn_listar_os).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_btn_sincronizar).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_btn_config).getVisibility());

		// The autonomous-list bit is added before any abre call, so every menu that abre builds
		// from here reads the wider mask.
		OSEController.getController().controleTelas |= Constantes.CONTROLE_TELA_LISTAR_AUTONOMOS;
		assertEquals(ListaDefinicaoActivity.class.getName(), abre(R.id.home_btn_iniciar_os));
		assertEquals(ListaOrdemServicoActivity.class.getName(), abre(R.id.home_btn_listar_os));
		assertEquals(SincronizacaoActivity.class.getName(), abre(R.id.home_btn_sincronizar));
		assertEquals(ConfigActivity.class.getName(), abre(R.id.home_btn_config));
	}

	@Test
	public void novaOrdemDeServicoListaAsDefinicoesAutonomasEPassaPelaLicenca() {
		// Three definitions of different types are stored, and the list must keep only the
		// autonomous one. That is why the count below is 1 and the row reads Vistoria.
		ScriptStore.definicao(101, DefinicaoProcesso.PROCESSOTIPO_AUTONOMO, "Vistoria", "function onMain(){}");
		ScriptStore.definicao(102, DefinicaoProcesso.PROCESSOTIPO_AUTOMATICO, "Rastreio", "function onMain(){}");
		ScriptStore.definicao(103, DefinicaoProcesso.PROCESSOTIPO_MENU, "Menu", "function onMain(){}");
		Activity lista = Robolectric.buildActivity(ListaDefinicaoActivity.class,
				new Intent(app, ListaDefinicaoActivity.class)).setup().get();
		ListView list = lista.findViewById(android.R.id.list);
		// Idling the main looper lets work posted during setup fill the adapter before the count
		// is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());
		View linha = list.getAdapter().getView(0, null, list);
		assertEquals("Vistoria", ((TextView) linha.findViewById(R.id.textViewRotuloDefinicaoProcesso)).getText().toString());

		// Sem licença válida no aparelho, a definição não roda: a tela de erro é mostrada.
		shadowOf(app).clearNextStartedActivities();
		// gravar left licenca null, so tapping the row fails the license check. The ERROR intent
		// is started with a stack trace that names validateLicense.
		shadowOf(list).performItemClick(0);
		Intent erro = shadowOf(app).getNextStartedActivity();
		assertEquals("br.net.ralredex.ecma.ERROR", erro.getAction());
		assertTrue(erro.getStringExtra("STACKTRACE").contains("validateLicense"));
	}

	@Test
	public void ordensGuardadasSaoListadas() {
		ScriptStore.definicao(101, DefinicaoProcesso.PROCESSOTIPO_AUTONOMO, "Vistoria", "function onMain(){}");
		// gravar deleted all processes, so this single saved instance of definition 101 is the
		// only row. It is labelled with the definition's name.
		DefinicaoProcesso.getByKey(101).criarInstancia().save();
		Activity lista = Robolectric.buildActivity(ListaOrdemServicoActivity.class,
				new Intent(app, ListaOrdemServicoActivity.class)).setup().get();
		ListView list = lista.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View linha = list.getAdapter().getView(0, null, list);
		assertEquals("Vistoria", ((TextView) linha.findViewById(R.id.textViewDescricaoProcesso)).getText().toString());
	}

	/** Issue 23: o painel do menu também entra num contêiner da tela, como um fragmento adicionado por código. */
	@Test
	public void painelDoMenuEntraNumConteiner() {
		// A plain FragmentActivity hosts a FrameLayout with a generated id. commitNow adds
		// DashboardFragment synchronously, so its views exist for the lookup on the next line.
		FragmentActivity tela = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout conteiner = new FrameLayout(tela);
		conteiner.setId(View.generateViewId());
		tela.setContentView(conteiner);
		tela.getSupportFragmentManager().beginTransaction().add(conteiner.getId(), new DashboardFragment()).commitNow();
		assertTrue(conteiner.findViewById(R.id.home_btn_sincronizar) != null);
	}
}
