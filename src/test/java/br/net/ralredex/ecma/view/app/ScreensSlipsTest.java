/*
 * Tests two settings screens on top of the session gravar records. The license test enables the
 * license button and follows ConfigActivity's request to LicencaActivity. It types a key there and
 * hands LicencaActivity's own result code and intent back to ConfigActivity, which must store the
 * key in Identificacao.licenca. The info test writes a one-byte file into the cache directory. It
 * then checks that InfoPreferenceActivity lists every key only once and shows the expected storage
 * title, database path and file count.
 */
package br.net.ralredex.ecma.view.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.ecma.view.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Deslizes das telas de configuração (issue 9, itens 13 e 14).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensSlipsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sessao() {
		ScreensSessao.gravar(app);
	}

	@Test
	public void licencaDigitadaNasConfiguracoesEGuardada() {
		// The license bit is added to the mask already on the controller, so the config screen
		// shows its license button.
		OSEController.getController().controleTelas |= Constantes.CONTROLE_TELA_LICENCA;
		Activity config = Robolectric.buildActivity(ConfigActivity.class, new Intent(app, ConfigActivity.class)).setup().get();
		config.findViewById(R.id.config_btn_licenca).performClick();
		IntentForResult pedido = shadowOf(config).getNextStartedActivityForResult();
		assertNotNull("a tela de licença devolve o que foi digitado", pedido);

		Activity licenca = Robolectric.buildActivity(LicencaActivity.class, pedido.intent).setup().get();
		((android.widget.TextView) licenca.findViewById(R.id.editTextLicenca)).setText("1a1a1a2a");
		licenca.findViewById(R.id.buttonOk).performClick();
		// The code and intent handed back are the ones LicencaActivity actually set, so the stored
		// value comes from that screen's own result.
		shadowOf(config).receiveResult(pedido.intent, shadowOf(licenca).getResultCode(), shadowOf(licenca).getResultIntent());
		assertEquals("1a1a1a2a", Identificacao.licenca);
	}

	@Test
	public void informacoesTemUmaChavePorItem() throws Exception {
		// This single file in the cache directory is what makes the expected total-files summary
		// equal 1.
		Files.write(new File(app.getCacheDir(), "foto.jpg").toPath(), new byte[1]);
		InfoPreferenceActivity info = Robolectric.buildActivity(InfoPreferenceActivity.class,
				new Intent(app, InfoPreferenceActivity.class)).setup().get();
		ListAdapter adapter = info.getListView().getAdapter();
		Map<String, Preference> porChave = new HashMap<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference p = (Preference) adapter.getItem(i);
			if (p.getKey() != null) {
				// Map.put returns the previous value, so a non-null return means the key was
				// repeated. Preferences without a key are skipped.
				assertTrue("chave repetida: " + p.getKey(), porChave.put(p.getKey(), p) == null);
			}
		}
		assertEquals(app.getString(R.string.preference_storage_external_total),
				porChave.get(ControllerPreferences.STORAGE_EXTERNAL_TOTAL).getTitle().toString());
		assertEquals(DirectoryManager.getPathDatabase(),
				porChave.get(ControllerPreferences.STORAGE_DATABASE_PATH).getSummary().toString());
		// issue 24 #73: a pasta de fotos tem uma foto
		assertEquals("1", porChave.get(ControllerPreferences.STORAGE_TOTAL_FILES).getSummary().toString());
	}
}
