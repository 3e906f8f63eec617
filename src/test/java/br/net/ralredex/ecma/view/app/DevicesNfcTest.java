/*
 * Robolectric tests for the NFC screens. NfcReadTagIdActivity waits in reader mode for a tag and
 * returns its id. MifareActivity writes a card block and returns what the block held before. The
 * tag and card come from DevicesShadows.Mifare, registered with a pending-intent shadow in the
 * class Config. The NFC system feature is switched on or off through the package manager shadow
 * before each screen is built. Results are read back through the activity shadow's result code and
 * result extras such as tagId, statusOperacao and data.
 */
package br.net.ralredex.ecma.view.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import br.net.ralredex.api.DevicesShadows;
import br.net.ralredex.ecma.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** NFC: ler o id da etiqueta (modo leitor) e ler/gravar um bloco de cartão MIFARE Classic, com os extras dos scripts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DevicesShadows.PendingIntentsS.class, DevicesShadows.Mifare.class})
public class DevicesNfcTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A tela da MIFARE como o script a abre, esperando o cartão no setor 1, bloco 1. */
	public static ActivityController<MifareActivity> mifare(Application app, String action, String keyA, String data) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Intent intent = new Intent(app, MifareActivity.class).putExtra("action", action).putExtra("keyA", keyA)
				.putExtra("sector", "1").putExtra("block", "1").putExtra("data", data).putExtra("mensagem", "Aproxime o cartão");
		return Robolectric.buildActivity(MifareActivity.class, intent).setup();
	}

	@Test
	public void tagIdIsReturnedWhenTheTagIsTouched() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcReadTagIdActivity tela = Robolectric.buildActivity(NfcReadTagIdActivity.class,
				new Intent(app, NfcReadTagIdActivity.class).putExtra("mensagem", "Aproxime o crachá")).setup().get();
		assertEquals("Aproxime o crachá", ((TextView) tela.findViewById(R.id.textViewDescription)).getText().toString());
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
		assertTrue(shadowOf(nfc).isInReaderMode());

		// Discovering a tag must finish the screen with RESULT_OK, the tag id, and statusOperacao
		// set to 'init'.
		shadowOf(nfc).dispatchTagDiscovered(DevicesShadows.Mifare.cartao());
		assertTrue(tela.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		assertEquals("04a2195c", shadowOf(tela).getResultIntent().getStringExtra("tagId"));
		assertEquals("init", shadowOf(tela).getResultIntent().getStringExtra("statusOperacao"));
	}

	@Test
	public void withoutNfcTheTagReadFails() {
		// With the feature off, the read screen finishes during setup itself with RESULT_CANCELED
		// and statusOperacao 'failed'.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
		NfcReadTagIdActivity tela = Robolectric.buildActivity(NfcReadTagIdActivity.class,
				new Intent(app, NfcReadTagIdActivity.class)).setup().get();
		assertTrue(tela.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());
		assertEquals("failed", shadowOf(tela).getResultIntent().getStringExtra("statusOperacao"));

		// issue 23 #63: a tela da MIFARE abre num aparelho sem NFC
		MifareActivity mifare = Robolectric.buildActivity(MifareActivity.class, new Intent(app, MifareActivity.class).putExtra("keyA", "")
				.putExtra("sector", "1").putExtra("block", "1").putExtra("mensagem", "Aproxime o cartão")).setup().get();
		// On the same device without NFC, the card screen opened with an empty key and no action
		// still builds its layout and shows the message extra.
		assertEquals("Aproxime o cartão", ((TextView) mifare.findViewById(R.id.textViewDescription)).getText().toString());
	}

	@Test
	public void mifareBlockIsWrittenAndItsFormerContentReturned() throws Exception {
		// cartao() is called first to set up the card state, and then blocos[5] is preset. Index 5
		// is sector 1, block 1 when each sector spans four blocks (1 x 4 + 1).
		DevicesShadows.Mifare.cartao();
		DevicesShadows.Mifare.blocos[5] = MifareActivity.hexStringToByteArray("000000000000000000000000000000FF");
		ActivityController<MifareActivity> tela = mifare(app, "gravar", "FFFFFFFFFFFF", "4F53452D303030310000000000000001");
		// After the card is presented, the result carries the block's former content in lowercase
		// hex, and blocos[5] holds the bytes written.
		DevicesShadows.Mifare.aproximar(app, tela);

		Intent resultado = shadowOf(tela.get()).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(tela.get()).getResultCode());
		assertEquals("success", resultado.getStringExtra("statusOperacao"));
		assertEquals("04a2195c", resultado.getStringExtra("tagId"));
		assertEquals("000000000000000000000000000000ff", resultado.getStringExtra("data"));
		assertArrayEquals(MifareActivity.hexStringToByteArray("4F53452D303030310000000000000001"), DevicesShadows.Mifare.blocos[5]);
	}
}
