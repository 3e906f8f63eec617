/*
 * Lets the user upload a file shared to the app with ACTION_SEND. onCreate reads the stream URI
 * from the intent into fileCurrent, fileName and a type code, then builds a screen that shows the
 * name and has a send button. Pressing the button reads the file's bytes and posts them through
 * HttpHelper to an upload URL built from the type, a control string and the session. The progress
 * dialog is opened and closed only through messages posted to updateHandler, so any thread may ask
 * for it while the dialog itself is touched only on the handler's thread. Network callbacks arrive
 * off the main thread and pass their result dialogs to runOnUiThread.
 */
package br.net.ralredex.ecma.view.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Server;
import br.net.ralredex.api.comm.HttpHelper;
import br.net.ralredex.api.media.ArquivoManager;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.dashboard.view.BaseActivity;
import br.net.ralredex.ecma.view.entity.DialogMessage;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;

public class SendActivity extends BaseActivity {

	private static final String TAG = SendActivity.class.getSimpleName();
	private static final Logger LOG = Logs.of(SendActivity.class);

	/**
	 * Values for Message.what that updateHandler switches on; the three codes must stay distinct.
	 */
	private static final int DIALOG_MESSAGE = 1;

	private static final int DIALOG_DISMISS = 2;

	private static final int DIALOG_CHANGE_MESSAGE = 3;

	private ViewGroup rootView;

	private ViewGroup containerControls;

	private LinearLayout toolbarBottomVertical;

	private LinearLayout toolbarTopHorizontal;

	private LinearLayout toolbarBottomHorizontal;

	/**
	 * Stays null until createHandler runs; while it is null, the show, change and dismiss methods
	 * log and return without doing anything.
	 */
	private Handler updateHandler = null;

	/**
	 * Read and written only inside updateHandler, so only on its thread; it is null whenever no
	 * dialog is open.
	 */
	private ProgressDialog dialog = null;

	/**
	 * Stays empty unless handlerStream found an EXTRA_STREAM; onCreate displays whatever it holds
	 * at that moment.
	 */
	private String fileName = "";

	// File type sent to the server: 1 = image, 3 = database, 2 = anything else
	private byte arquivoTipoId = 2;

	/**
	 * Assigned only in handlerStream; the send button reads its bytes.
	 */
	private File fileCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_script_activity);

		// Must come before any code that could call showDialog, because those calls are dropped
		// while updateHandler is null.
		this.createHandler();

		// Get the intent that started the activity
		Intent intent = getIntent();

		// On a recreated instance the last argument is true, so handleIntent returns before the
		// stream is read again.
		handleIntent(intent, false, savedInstanceState != null);

		// Runs after setContentView because findViewById needs the inflated layout.
		initializeContainers();

		{
			TextView textView = new TextView(this);

			textView.setText(R.string.title_nome_arquivo);

			textView.setTextSize(22);

			getContainerControls().addView(textView);
		}

		{
			TextView textView = new TextView(this);

			// Depends on handleIntent having run first, which is what filled fileName.
			textView.setText(this.fileName);

			getContainerControls().addView(textView);
		}

		{
			this.addActionButton(R.drawable.exit, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SendActivity.this.finish();
				}
			});
		}

		this.addActionBarTitle(Utils.getString(R.string.title_enviar_arquivo));

		Button button = new Button(this);

		button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ok, 0, 0);

		button.setText(R.string.button_text_enviar);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// This only queues a message. The dialog appears after this click handler
					// returns, because the handler runs on this same main thread.
					SendActivity.this.showDialog("Aviso", "Enviando arquivo");

					// The whole file is read into memory on the UI thread before the request is
					// built.
					byte[] bytes = DirectoryManager.getByteArrayFromFile(SendActivity.this.fileCurrent);

					SendActivity.this.carregarUsuarioOnLine(
							bytes,
							SendActivity.this.arquivoTipoId,
							ArquivoManager.criarControleFoto(),
							Identificacao.sessao
							);
				} catch (Exception e) {
					// Reached when reading the file or building the URL throws. The dismiss is
					// queued after the pending show, so the dialog is created and then closed.
					SendActivity.this.dismissDialog();

					Gui.messageErroShow(
							SendActivity.this,
							Utils.getString(R.string.msg_error),
							e.getMessage()
							);
				}
			}
		});

		// With fill-parent sizes and weight 1, the button takes the toolbar's free space.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f
				);

		button.setLayoutParams(layoutParams);

		getToolbarBottomHorizontal().addView(button);

	}

	private void createHandler() {
		// The no-argument Handler binds to the looper of the calling thread, which is the main
		// thread here because onCreate calls this method.
		updateHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case SendActivity.DIALOG_MESSAGE: {
						// obj must be a DialogMessage. Each show builds a new dialog and stores it
						// in the field.
						DialogMessage dialogMessage = (DialogMessage) msg.obj;

						dialog = new ProgressDialog(SendActivity.this);

						dialog.setIcon(dialogMessage.resourceIcon);

						dialog.setTitle(dialogMessage.title);

						dialog.setMessage(dialogMessage.message);

						dialog.setIndeterminate(false);

						// Back cannot close the dialog, so only a DIALOG_DISMISS message does.
						dialog.setCancelable(false);

						dialog.show();

						onDialogShow();
					}
						break;
					case SendActivity.DIALOG_DISMISS: {
						// The null check makes a repeated or unmatched dismiss harmless; the hook
						// is called either way.
						if (dialog != null) {
							dialog.dismiss();

							dialog = null;
						}

						onDialogDismiss();
					}
						break;
					case SendActivity.DIALOG_CHANGE_MESSAGE: {
						// With no open dialog the new text is dropped, but onDialogChangeMessage
						// still runs.
						if (dialog != null) {
							DialogMessage dialogMessage = (DialogMessage) msg.obj;

							dialog.setMessage(dialogMessage.message);
						}

						onDialogChangeMessage();
					}
						break;
					}
				} catch (Exception e) {
					// Errors such as a wrong obj type are logged rather than rethrown, so they do
					// not crash the main thread.
					if (LOG.isErrorEnabled()) {
						LOG.error(e.getMessage(), e);
					}
				}
			}
		};
	}

	/**
	 * Reassigns all five container fields from the current layout. Call it only after
	 * setContentView, or every lookup returns null.
	 */
	public void initializeContainers() {
		rootView = (ViewGroup) this.findViewById(R.id.rootLayoutExtend);

		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		containerControls = (ViewGroup) this.findViewById(R.id.containerControls);

		toolbarBottomVertical = (LinearLayout) findViewById(R.id.toolbarBottomVertical);

		toolbarTopHorizontal = (LinearLayout) findViewById(R.id.toolbarTopHorizontal);

		toolbarBottomHorizontal = (LinearLayout) findViewById(R.id.toolbarBottomHorizontal);
	}

	/**
	 * Each getter calls initializeContainers once if its own field is still null.
	 */
	public ViewGroup getContainerControls() {
		if (containerControls == null) {
			initializeContainers();
		}

		return containerControls;
	}

	public LinearLayout getToolbarBottomVertical() {
		if (toolbarBottomVertical == null) {
			initializeContainers();
		}

		return toolbarBottomVertical;
	}

	public LinearLayout getToolbarTopHorizontal() {
		if (toolbarTopHorizontal == null) {
			initializeContainers();
		}

		return toolbarTopHorizontal;
	}

	public LinearLayout getToolbarBottomHorizontal() {
		if (toolbarBottomHorizontal == null) {
			initializeContainers();
		}

		return toolbarBottomHorizontal;
	}

	public ViewGroup getRootView() {
		if (rootView == null) {
			initializeContainers();
		}

		return rootView;
	}

	/**
	 * Returns early on a null intent, a null action, or a restored state; only a fresh launch
	 * reaches handlerStream.
	 */
	private void handleIntent(Intent intent, boolean isShare, boolean isSavedState) {
		// see if we were invoked with a shared file
		if (intent == null)
			return;

		String action = intent.getAction();

		if (action == null) {
			return;
		}

		if (isSavedState) {
			return;
		}

		handlerStream(intent);

		// removes this intent, will avoid keeping redelivering it
		intent.setAction(null);
	}

	private void handlerStream(Intent intent) {
		// Text or rfc822 intents that carry EXTRA_TEXT go to the link check, which sets no field.
		// All other ACTION_SEND intents, including text ones without EXTRA_TEXT, look for
		// EXTRA_STREAM.
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			String type = intent.getType();

			if (type != null &&
					(
							type.equals("text/plain")
									||
									type.equals(
											"message/rfc822"
									)
					)
					&&
					(
							intent.getStringExtra(Intent.EXTRA_TEXT) != null
									||
									intent.getCharSequenceExtra(Intent.EXTRA_TEXT) != null
					)) {
				// Has a text attachment. Check to see if it's something we can
				// deal with. It must be a complete URL, otherwise we don't know
				// what to do with it.
				String value = intent.getStringExtra(
						Intent.EXTRA_TEXT
				);

				// getStringExtra gives null when the extra is a CharSequence that is not a String,
				// so the CharSequence form is read instead.
				if (value == null) {
					CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
					value = text.toString();
				}

				String subject = intent.getStringExtra(
						Intent.EXTRA_SUBJECT
				);

				if (
						(value != null)
								&&
								(
										value.length() != 0
								)
								&&
								(
										(
												value.startsWith("http://")
														||
														value.startsWith("https://")
										)
								)
								&&
								(subject != null)
								&&
								(subject.length() != 0)
				) {
					// We have a valid link.

				}
			} else {
				Parcelable uriParcelable = intent.getParcelableExtra(
						Intent.EXTRA_STREAM
				);

				if (uriParcelable != null) {
					Uri uri;

					// A Uri is used as it is; any other Parcelable is turned into a Uri by parsing
					// its toString.
					if (uriParcelable instanceof Uri) {
						uri = (Uri) uriParcelable;
					} else {
						uri = Uri.parse(
								uriParcelable.toString()
						);
					}

					String path = DirectoryManager.getPath(uri);

					fileCurrent = new File(path);

					fileName = fileCurrent.getName();

					// Extensions are compared in lower case. For example, "Foto.JPG" gives 1,
					// "dados.db" gives 3 and "nota.txt" gives 2.
					if (fileName.toLowerCase().endsWith(".db")) {
						arquivoTipoId = 3;
					} else {
						if (fileName.toLowerCase().endsWith(".jpg")) {
							arquivoTipoId = 1;
						} else {
							if (fileName.toLowerCase().endsWith(".png")) {
								arquivoTipoId = 1;
							} else {
								arquivoTipoId = 2;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Queues the POST and returns at once. The callbacks run on the HTTP client's thread, where
	 * dismissDialog is fine because it only posts a message, while the Gui calls go through
	 * runOnUiThread.
	 */
	public void carregarUsuarioOnLine(final byte[] bytes, final byte tipo, final String controle, final int sessao) {
		try {
			// Page and total are both 1, so the file always goes in one request.
			String urlFormatada = this.getUrlEnviarArquivo(
					tipo, controle, sessao, 1, 1
			);

			HttpHelper.httpPost(
					urlFormatada, bytes, new okhttp3.Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							SendActivity.this.dismissDialog();

							runOnUiThread(() -> Gui.messageErroShow(
									SendActivity.this,
									Utils.getString(R.string.msg_error),
									Utils.getString(R.string.msg_erro_enviar_arquivo)
							));
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// An HTTP error status is a failed upload.
							if (!response.isSuccessful()) {
								// A non-2xx status takes the onFailure path, so the user sees the
								// same upload error, and the return skips the success message.
								onFailure(call, new IOException("HTTP " + response.code()));
								return;
							}
							SendActivity.this.dismissDialog();

							runOnUiThread(() -> Gui.messageInfoShow(
									SendActivity.this,
									Utils.getString(R.string.title_informacoes),
									Utils.getString(R.string.msg_sucesso_enviar_arquivo)
							));
						}
					}
			);
		} catch (final Exception e) {
			// Covers errors thrown while building the URL or queuing the call. These happen on the
			// caller's thread, which is the UI thread when the button calls this method.
			this.dismissDialog();

			Gui.messageErroShow(this, "Error", e.getMessage());
		}

	}

	/**
	 * controle needs at least 14 characters, or substring throws and the caller's catch reports
	 * the error. For example, tipo 1, sessao 7 and controle "ABCDEFGHIJKLMNOP" give Server.url +
	 * "UploadFile3?tipo=1&sessao=7&r=ABCDEFGHIJKLMNOP&c=ABCDEFGHIJKLMN&p=1&t=1".
	 */
	private String getUrlEnviarArquivo(byte tipo, String controle, int sessao, int pagina, int total) throws Exception {
		String c = controle.substring(0, 14);

		String url = Server.url + "UploadFile3?";

		url += "tipo=" + Integer.toString(tipo);

		url += "&sessao=" + Integer.toString(sessao);

		url += "&r=" + controle;

		url += "&c=" + c;

		url += "&p=" + Integer.toString(pagina);

		url += "&t=" + Integer.toString(total);

		return url;
	}

	/**
	 * Uses R.drawable.info as the icon.
	 */
	public void showDialog(final CharSequence title, final CharSequence message) {
		this.showDialog(title, message, R.drawable.info);
	}

	/**
	 * Can be called from any thread; the dialog is built later when updateHandler handles the
	 * message.
	 */
	public void showDialog(final CharSequence title, final CharSequence message, int resourceIcon) {
		if (LOG.isInfoEnabled()) {
			LOG.info(message.toString(), "showDialog");
		}

		if (updateHandler == null) {
			return;
		}

		Message msg = Message.obtain(
				updateHandler,
				SendActivity.DIALOG_MESSAGE,
				new DialogMessage(title, message, resourceIcon)
		);

		msg.sendToTarget();
	}

	/**
	 * Wraps only the text in a DialogMessage, because the handler reads nothing else for this
	 * code.
	 */
	public void setDialogMessage(final CharSequence message) {
		if (LOG.isInfoEnabled()) {
			LOG.info(message.toString(), "setDialogMessage");
		}

		if (updateHandler == null) {
			return;
		}

		Message msg = Message.obtain(
				updateHandler,
				SendActivity.DIALOG_CHANGE_MESSAGE,
				new DialogMessage(message)
		);

		msg.sendToTarget();
	}

	public void dismissDialog() {
		if (LOG.isInfoEnabled()) {
			LOG.info("dismissDialog-START");
		}

		if (updateHandler == null) {
			return;
		}

		// Goes straight to dismissDialogDelayed, which adds no delay of its own.
		this.dismissDialogDelayed();
	}

	public void dismissDialogDelayed() {
		if (LOG.isInfoEnabled()) {
			LOG.info("dismiss-START");
		}

		if (updateHandler == null) {
			return;
		}

		Message msg = Message.obtain(
				updateHandler,
				SendActivity.DIALOG_DISMISS
		);

		// sendToTarget puts the message at the end of the queue, so it runs after any show already
		// queued.
		msg.sendToTarget();
	}

	/**
	 * Empty hooks that the handler calls on its thread after each show, change or dismiss.
	 */
	public void onDialogShow() {
	}

	public void onDialogChangeMessage() {
	}

	public void onDialogDismiss() {
	}

}
