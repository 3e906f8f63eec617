package br.net.ralredex.ecma.view.widget.builder;

import android.content.pm.ActivityInfo;

/**
 * Valores do extra EXTRA_ORIENTATION da SignActivity (tela de assinatura).
 */
public class SignBuilder {

	/**
	 * Orientação paisagem, padrão da tela de assinatura; qualquer outro valor abre em retrato.
	 */
	public static final int ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
}
