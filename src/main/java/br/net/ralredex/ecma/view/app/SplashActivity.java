package br.net.ralredex.ecma.view.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import org.slf4j.Logger;

/**
 * Abertura: mostra a marca por um instante e devolve RESULT_OK, para que EcmaHostActivity siga para
 * o login ou o menu. Voltar durante a abertura devolve RESULT_CANCELED e encerra o aplicativo.
 */
public class SplashActivity extends Activity {

	private static final Logger LOG = Logs.of(SplashActivity.class);

	/** Tempo da abertura na tela, em milissegundos. */
	public static final long DURACAO = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					if (LOG.isInfoEnabled()) {
						LOG.info("splash - fim");
					}
					setResult(RESULT_OK);
					finish();
				}
			}
		}, DURACAO);
	}
}
