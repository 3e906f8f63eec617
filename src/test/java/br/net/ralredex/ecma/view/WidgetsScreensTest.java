/*
 * Robolectric tests that open each script-driven screen the way the app does. WidgetsScript.open,
 * or WidgetsScript.intent, runs a menu process whose onMain starts the screen with a JavaScript
 * object literal as its activity script. Each test passes that script as concatenated source and
 * lets its onCreate build the views. The test then drives the screen from Java with clicks, key
 * events, touches and dialog buttons. It checks what the script produced through Robolectric
 * shadows: toasts, result codes, dialogs, media players and the vibrator. Several tests idle the
 * main looper after an action because the effect being checked is delivered through the main
 * queue.
 */
package br.net.ralredex.ecma.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import br.net.ralredex.api.media.ArquivoManager;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.ecma.view.graphics.PaintView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class WidgetsScreensTest {

	/**
	 * Finds the child with the given id under view and returns its text. It throws
	 * ClassCastException if that child is not a TextView, and NullPointerException if no child has
	 * the id.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** O Robolectric troca TabActivity/TabHost por sombras que guardam as abas numa lista própria (sem TabWidget). */
	@Test
	public void scriptTabsShowTheirTitlesAndSwitchContent() {
		// The script's helper adds two tabs. Each tab's content factory builds a TextView from the
		// tab tag, so the expected texts are 'Conteúdo dados' and 'Conteúdo fotos'. Each indicator
		// is the view createTabView builds from the title.
		EcmaScriptTabActivity activity = WidgetsScript.open(EcmaScriptTabActivity.class, "{"
				+ "onCreate: function(state) { this.setContentView(R.layout.base_script_tab); var self = this, host = this.getTabHost();"
				+ " function aba(tag, titulo) { host.addTab(host.newTabSpec(tag).setIndicator(self.createTabView(titulo))"
				+ "  .setContent(function(t) { var v = new android.widget.TextView(self); v.setText('Conteúdo ' + t); return v; })); }"
				+ " aba('dados', 'Dados'); aba('fotos', 'Fotos'); } }");
		TabHost host = activity.getTabHost();
		// The spec is looked up by the tag given to newTabSpec. Its indicator view holds the title
		// in its android.R.id.title child.
		ShadowTabHost.ShadowTabSpec fotos = Shadow.extract(shadowOf(host).getSpecByTag("fotos"));
		assertEquals("Fotos", text(fotos.getIndicatorAsView(), android.R.id.title));
		// No tab has been selected yet, so the first tab added is current and its content comes
		// from the tag 'dados'.
		assertEquals("Conteúdo dados", ((TextView) host.getCurrentView()).getText().toString());

		// Index 1 is the second addTab call, the 'fotos' tab.
		host.setCurrentTab(1);
		assertEquals("Conteúdo fotos", ((TextView) host.getCurrentView()).getText().toString());
	}

	@Test
	public void galleryShowsThePicturesAndGivesTheClickedOneToTheScript() throws Exception {
		// Writes two 40x30 JPEGs, f1.jpg and f2.jpg, to the app temp directory before the screen
		// opens. These are the base names the script later passes to its ImageAdapter.
		String temp = DirectoryManager.getTempDirectoryPath(RuntimeEnvironment.getApplication());
		for (String foto : new String[] {"f1", "f2"}) {
			try (FileOutputStream out = new FileOutputStream(new File(temp, foto + ".jpg"))) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// The script's click listener receives a fifth argument, the clicked picture's bitmap. It
		// reports the position and the bitmap size in a toast, which is how the test sees what
		// reached the script.
		EcmaScriptGalleryActivity activity = WidgetsScript.open(EcmaScriptGalleryActivity.class, "{"
				+ "onCreate: function(state) { this.setContentView(R.layout.base_script_gallery);"
				+ " this.setAdapter(new br.net.ralredex.ecma.view.adapter.ImageAdapter(this, ['f1', 'f2']));"
				+ " this.setOnItemClickListener(function(parent, view, position, id, bitmap) {"
				+ "  android.widget.Toast.makeText(parent.getContext(), 'Foto ' + position + ': ' + bitmap.getWidth() + 'x' + bitmap.getHeight(), 0).show(); }); } }");
		Gallery gallery = activity.getGallery();
		// There is one gallery child per name in the adapter array.
		assertEquals(2, gallery.getChildCount());

		// Clicking position 1 must yield 'Foto 1: 40x30'. That text proves both the position and
		// that the bitmap handed over is the decoded 40x30 image.
		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		assertEquals("Foto 1: 40x30", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syncAndInfoPanelsShowTheirHeadersAndValues() throws Exception {
		// One photo is queued for upload before the screen opens. The sync row should then show 0
		// in dcTv3 and 1 in dcTv5, with dcTv5 tinted red.
		ArquivoManager.salvarFotoParaEnvio(RuntimeEnvironment.getApplication(), "20261217100000foto", new byte[] {1});
		// The script builds a list holding a sync row and an info row, plus a separate expandable
		// panel. It gives them ids 7 and 8 so findViewById can reach them.
		EcmaScriptActivity activity = WidgetsScript.open(EcmaScriptActivity.class, "{"
				+ "onCreate: function(state) { this.setContentView(R.layout.base_script_activity); var P = br.net.ralredex.ecma.view.expansionpanel;"
				+ " var lista = P.ExpansionBuilder.create(this).addExpansion(new P.widget.SyncExpansion(this),"
				+ "  new P.widget.InfoExpansion(this, R.drawable.info, 'Versão', '2.1.0', false, null)).createListView(); lista.setId(7);"
				+ " this.addControl(lista); var detalhe = new android.widget.TextView(this); detalhe.setText('Servidor 127.0.0.1');"
				+ " var painel = P.ExpansionBuilder.newExpansionInfo(this, R.drawable.info, 'Conexão', 'Detalhes', null, detalhe, null);"
				+ " painel.setId(8); this.addControl(painel); } }");
		ListView list = (ListView) activity.findViewById(7);
		// Rows are built directly with getView. Position 0 is the SyncExpansion and position 1 the
		// InfoExpansion, in the order passed to addExpansion.
		View sync = list.getAdapter().getView(0, null, list);
		assertEquals("0", text(sync, R.id.dcTv3));
		assertEquals("1", text(sync, R.id.dcTv5));
		assertEquals(Color.RED, sync.findViewById(R.id.dcTv5).getBackgroundTintList().getDefaultColor());
		View info = list.getAdapter().getView(1, null, list);
		assertEquals("Versão", text(info, R.id.dcTv1));
		assertEquals("2.1.0", text(info, R.id.dcTv2));

		// The panel's first child is its header and the second is the detail view passed to
		// newExpansionInfo. The detail starts GONE and becomes VISIBLE after a click on the
		// header.
		ViewGroup panel = (ViewGroup) activity.findViewById(8);
		View header = panel.getChildAt(0);
		assertEquals("Conexão", text(header, R.id.dcTv1));
		assertEquals(View.GONE, panel.getChildAt(1).getVisibility());
		header.performClick();
		assertEquals(View.VISIBLE, panel.getChildAt(1).getVisibility());
	}

	/** Issue 23: com o tratamento de teclas do script desligado (o padrão), a tecla voltar fecha cada tipo de tela (na tela simples, pelo onBackPressed do script). */
	@Test
	@SuppressWarnings("unchecked")
	public void backKeyClosesEachScreenType() {
		// Each row pairs a screen class with the layout its script sets. The same script serves
		// every screen: it registers KEYCODE_BACK with setKeyDown and finishes in onBackPressed.
		Object[][] telas = {{EcmaScriptListActivity.class, "base_script_list"}, {EcmaScriptExpandableListActivity.class, "base_script_expandable_list"},
				{EcmaScriptTabActivity.class, "base_script_tab"}, {EcmaScriptMapActivity.class, "activity_map"}, {EcmaScriptActivity.class, "base_script_activity"}};
		for (Object[] tela : telas) {
			Activity activity = WidgetsScript.open((Class<Activity>) tela[0], "{ onCreate: function(s) { this.setContentView(R.layout." + tela[1] + ");"
					+ " this.setKeyDown(android.view.KeyEvent.KEYCODE_BACK); }, onBackPressed: function() { this.finish(); } }");
			// Sends both the down and the up event, as a real key press does. The class name is
			// the assertion message, so a failure shows which screen kept running.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(tela[0].toString(), activity.isFinishing());
		}
	}

	/** Issue 23: o diálogo que o script manda fechar fecha mesmo que a tela pause antes de a fila entregar o pedido. */
	@Test
	public void dialogDismissedRightBeforePauseCloses() {
		// The activity is built here rather than through WidgetsScript.open so the controller
		// stays at hand for the pause call below.
		ActivityController<EcmaScriptListActivity> tela = Robolectric.buildActivity(EcmaScriptListActivity.class, WidgetsScript.intent(
				EcmaScriptListActivity.class, "{ onCreate: function(s) { this.setContentView(R.layout.base_script_list); this.showDialog('Aguarde', 'Enviando'); } }"))
				.setup();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		// The order is the point of this test. dismissDialog is called, the screen pauses before
		// the main looper runs, and only then is the queue drained. The dialog must still end up
		// closed.
		tela.get().dismissDialog();
		tela.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialogo.isShowing());
	}

	/** Issue 23: o resultado que o script da lista define ao receber o de uma tela filha é o que a lista devolve. */
	@Test
	public void listReturnsTheResultItsScriptSets() {
		EcmaScriptListActivity lista = WidgetsScript.open(EcmaScriptListActivity.class, "{ onCreate: function(s) { this.setContentView(R.layout.base_script_list); },"
				+ " onActivityResult: function(pedido, resultado, dados) { this.setResult(resultado); } }");
		// Calls onActivityResult directly with request code 5 and RESULT_OK, as a returning child
		// screen would. The script passes the code to setResult, which the shadow then reports.
		lista.onActivityResult(5, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
	}

	/** Confere título e mensagem do último diálogo e toca no botão (o clique chega pela fila principal). */
	private static void answer(String title, String message, int button) {
		// Acts on the latest AlertDialog, so call it only after the script has shown the dialog in
		// question. Idling afterwards lets the button's listener, and any dialog it opens, run
		// before the caller asserts.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scriptDialogsBeepAndVibrate() {
		// Every MediaPlayer created during the test is collected in creation order. Each data
		// source gets media info with a 200 ms duration and no preparation delay, so the shadow
		// can prepare and start it.
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		WidgetsScript.open(EcmaScriptActivity.class, "{"
				+ "onCreate: function(state) { this.setContentView(R.layout.base_script_activity);"
				+ " var self = this, G = br.net.ralredex.ecma.view.app.Gui;"
				+ " G.yesOrNo(this, 'Encerrar', 'Encerrar a visita?', function(d, w) { ScriptBroker.beep5(); ScriptBroker.vibrate(300);"
				+ "  ScriptBroker.alert(self, 'Atenção', 'Visita encerrada', function() { ScriptBroker.beep8(); G.playSoundAlert(); }); }, null); } }");

		// Pressing yes runs the script callback, which beeps, vibrates for 300 ms and opens a
		// second alert. The first player created must be started on the beep05 resource.
		answer("Encerrar", "Encerrar a visita?", DialogInterface.BUTTON_POSITIVE);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertEquals(R.raw.beep05, sounds.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());

		// The second alert is closed with its negative button, and its callback still runs. That
		// callback plays beep08 as the second player, and playSoundAlert plays a ToneGenerator
		// tone whose type is checked as 28.
		answer("Atenção", "Visita encerrada", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(R.raw.beep08, sounds.get(1).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(1).getState());
		assertEquals(28, ShadowToneGenerator.getPlayedTones().get(0).type());
	}

	/**
	 * Sends a single touch event at (x, y) with zero down and event times, through
	 * dispatchTouchEvent as a real touch would arrive.
	 */
	private static void touch(PaintView view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Native graphics mode makes drawing on the PaintView produce real pixels that can be read
	 * back from the saved JPEG.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawnSignatureIsSavedAndItsCorrelationReachesTheScript() throws Exception {
		// The script starts SignActivity for a result. In onActivityResult it toasts either the
		// correlation extra or 'Erro: ' plus the error extra, so the latest toast shows which
		// branch ran.
		EcmaScriptActivity script = WidgetsScript.open(EcmaScriptActivity.class, "{"
				+ "onCreate: function(state) { this.setContentView(R.layout.base_script_activity); var S = br.net.ralredex.ecma.view.SignActivity;"
				+ " this.startActivityForResult(new android.content.Intent(this, S), S.REQUEST_CODE); },"
				+ "onActivityResult: function(request, result, data) { android.widget.Toast.makeText(this, data.getBooleanExtra('EXTRA_SUCCESS', false)"
				+ " ? data.getStringExtra('EXTRA_CORRELATION') : 'Erro: ' + data.getStringExtra('EXTRA_ERROR'), 0).show(); } }");
		ShadowActivity.IntentForResult request = shadowOf(script).getNextStartedActivityForResult();
		// Robolectric records the request but does not launch it. The test therefore builds
		// SignActivity from the captured intent and idles before drawing.
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, request.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PaintView paint = sign.getPaintView();
		// The stroke runs from (10, 10) to (200, 100), so its midpoint (105, 55) must be dark. A
		// pixel 5 in from the bottom-left corner lies far from the stroke and must stay light.
		touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
		touch(paint, MotionEvent.ACTION_MOVE, 200, 100);
		touch(paint, MotionEvent.ACTION_UP, 200, 100);

		ViewGroup actionBar = sign.getActionBarCompat();
		// Taps the second-to-last child of the action bar. The test relies on that tap saving the
		// drawing and finishing the screen with a result.
		actionBar.getChildAt(actionBar.getChildCount() - 2).performClick();
		assertTrue(sign.isFinishing());
		// Hands the sign screen's result code and intent back to the script screen by hand, which
		// triggers the script's onActivityResult.
		shadowOf(script).receiveResult(request.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());

		String correlation = ShadowToast.getTextOfLatestToast();
		assertFalse(correlation, correlation.startsWith("Erro"));
		// The correlation names the saved file: the temp directory plus the correlation plus
		// '.jpg'. The decoded image must be as wide as the PaintView.
		byte[] jpg = Files.readAllBytes(new File(DirectoryManager.getTempDirectoryPath(sign), correlation + ".jpg").toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		assertEquals(paint.getWidth(), saved.getWidth());
		assertTrue(Color.red(saved.getPixel(105, 55)) < 100);
		assertTrue(Color.red(saved.getPixel(5, saved.getHeight() - 5)) > 200);
	}
}
