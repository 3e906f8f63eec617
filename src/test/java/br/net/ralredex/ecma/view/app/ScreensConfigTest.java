/*
 * Robolectric tests for the configuration and information screens. Each test starts with a session
 * stored by ScreensSessao.gravar. Most tests open ConfigActivity or HomeActivity, click a button
 * or menu item, and take the intent the app started from the application shadow. They build the
 * target screen from that intent after checking its class with ScreensSessao.tela. Confirmation
 * dialogs are answered by sim, and list screens are read as text lines through linhas.
 */
package br.net.ralredex.ecma.view.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.ScriptStore;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Processo;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.app.OSEActivity;
import br.net.ralredex.ecma.view.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Configurações: trocar usuário, licença, limpar ordens, fluxos, informações e preferências.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensConfigTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sessao() {
		ScreensSessao.gravar(app);
	}

	private Activity config() {
		// Builds and fully sets up a new ConfigActivity on every call, so each call yields a
		// separate screen.
		return Robolectric.buildActivity(ConfigActivity.class, new Intent(app, ConfigActivity.class)).setup().get();
	}

	private void sim() {
		// Presses the positive button of the most recent AlertDialog, then drains the main looper
		// so the button's action has finished before the caller asserts.
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void trocarUsuarioEncerraASessaoEVoltaAoLogin() {
		config().findViewById(R.id.config_btn_trocar_usuario).performClick();
		sim();
		// After confirming, the session id must be -1 and an activity with the main action must
		// have been started. OSEActivity built from that intent must then request the login screen
		// for a result.
		assertEquals(-1, Identificacao.sessao);
		Intent inicio = shadowOf(app).getNextStartedActivity();
		assertEquals(Constantes.INTENT_ACTION_MAIN, inicio.getAction());
		Activity host = Robolectric.buildActivity(OSEActivity.class, inicio).setup().get();
		assertEquals(LoginActivity.class.getName(), ScreensSessao.tela(shadowOf(host).getNextStartedActivityForResult().intent));
	}

	@Test
	public void licencaAceitaOitoCaracteresERecusaOutroFormato() {
		// ORs the licence flag into the shared controller's controleTelas before ConfigActivity is
		// built. The click below depends on it.
		OSEController.getController().controleTelas |= Constantes.CONTROLE_TELA_LICENCA;
		config().findViewById(R.id.config_btn_licenca).performClick();
		Intent abre = shadowOf(app).getNextStartedActivity();
		assertEquals(LicencaActivity.class.getName(), ScreensSessao.tela(abre));
		Activity licenca = Robolectric.buildActivity(LicencaActivity.class, abre).setup().get();
		EditText campo = licenca.findViewById(R.id.editTextLicenca);

		// Seven characters are refused with a format message and the screen stays open. Eight
		// characters with surrounding spaces are accepted and returned trimmed in LICENCA with
		// RESULT_OK.
		campo.setText("1a1a1a2");
		licenca.findViewById(R.id.buttonOk).performClick();
		assertEquals("Licença com formato incorreto! Exemplo 1a1a1a2a",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(licenca.isFinishing());

		campo.setText(" 1a1a1a2a ");
		licenca.findViewById(R.id.buttonOk).performClick();
		assertTrue(licenca.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(licenca).getResultCode());
		assertEquals("1a1a1a2a", shadowOf(licenca).getResultIntent().getStringExtra("LICENCA"));
	}

	@Test
	public void limparApagaAsOrdensEFluxosListaTodasAsDefinicoes() {
		OSEController.getController().controleTelas |= Constantes.CONTROLE_TELA_LIMPAR_OS;
		// Two definitions are stored, but only key 101 gets a saved process instance. So there is
		// one process before clearing and none after, while the flows list still counts both
		// definitions.
		ScriptStore.definicao(101, DefinicaoProcesso.PROCESSOTIPO_AUTONOMO, "Vistoria", "function onMain(){}");
		ScriptStore.definicao(103, DefinicaoProcesso.PROCESSOTIPO_MENU, "Menu", "function onMain(){}");
		DefinicaoProcesso.getByKey(101).criarInstancia().save();
		assertEquals(1, Processo.getAllToList().size());

		Activity config = config();
		config.findViewById(R.id.config_btn_trash).performClick();
		sim();
		assertEquals(0, Processo.getAllToList().size());

		config.findViewById(R.id.config_btn_fluxos).performClick();
		Intent fluxos = shadowOf(app).getNextStartedActivity();
		assertEquals(ProcessoDefinicaoActivity.class.getName(), ScreensSessao.tela(fluxos));
		ListView lista = Robolectric.buildActivity(ProcessoDefinicaoActivity.class, fluxos).setup().get().findViewById(android.R.id.list);
		assertEquals(2, lista.getAdapter().getCount());
	}

	@Test
	public void informacoesMostramIdentificacaoConectividadeEArmazenamento() {
		Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
		// clickMenuItem must return true, meaning HomeActivity handled the info item. The info
		// screen's rows are then flattened and checked for identification values and the
		// connectivity and storage group titles.
		assertTrue(shadowOf(home).clickMenuItem(R.id.mn_info));
		Intent info = shadowOf(app).getNextStartedActivity();
		assertEquals(InfoPreferenceActivity.class.getName(), ScreensSessao.tela(info));
		InfoPreferenceActivity tela = Robolectric.buildActivity(InfoPreferenceActivity.class, info).setup().get();
		List<String> linhas = linhas(tela.getListView().getAdapter(), tela.getListView());
		assertTrue(linhas.toString(), linhas.contains("Nome=Maria Campo"));
		assertTrue(linhas.contains("Empresa=12"));
		assertTrue(linhas.contains("Identificador=34"));
		assertTrue(linhas.contains("Dispositivo=SN-0042"));
		assertTrue(linhas.contains("Conectividade"));
		assertTrue(linhas.contains("Armazenamento"));
	}

	/** Issue 22 #10: sem rede ativa num aparelho sem rádio móvel, a conectividade aparece desconectada. */
	@Test
	public void informacoesSemRedeNemRadioMovel() {
		// Clears both the active network and the mobile network info. The screen must still build
		// and list the connectivity group.
		ConnectivityManager cm = OSEController.getController().getConnectivityManager();
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		InfoPreferenceActivity tela = Robolectric.buildActivity(InfoPreferenceActivity.class,
				new Intent(app, InfoPreferenceActivity.class)).setup().get();
		assertTrue(linhas(tela.getListView().getAdapter(), tela.getListView()).contains("Conectividade"));
	}

	@Test
	public void preferenciasDoAplicativoMostramVersaoEEndereco() {
		ApplicationPreferenceActivity tela = Robolectric.buildActivity(ApplicationPreferenceActivity.class,
				new Intent(app, ApplicationPreferenceActivity.class)).setup().get();
		PreferenceScreen screen = tela.getPreferenceScreen();
		// The base URL summary must match what the controller's API object reports, and the
		// protocol version summary must be '6'.
		assertEquals(OSEController.getController().oseApi.obterUrlBase(), screen.findPreference("application_urlbase").getSummary());
		assertEquals("6", screen.findPreference("application_version_protocol").getSummary());
	}

	/** Cada linha da lista como "título=conteúdo" (grupos: só o título). */
	static List<String> linhas(ListAdapter adapter, ListView lista) {
		List<String> linhas = new ArrayList<>();
		// Builds each row fresh with getView. A row without a textViewConteudo child is a group
		// header and yields only its title. Every row needs a textViewDescricao, or a
		// NullPointerException follows.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, lista);
			TextView conteudo = v.findViewById(R.id.textViewConteudo);
			String titulo = ((TextView) v.findViewById(R.id.textViewDescricao)).getText().toString();
			// For example, a row titled Empresa with content 12 becomes 'Empresa=12'.
			linhas.add(conteudo == null ? titulo : titulo + "=" + conteudo.getText());
		}
		return linhas;
	}
}
