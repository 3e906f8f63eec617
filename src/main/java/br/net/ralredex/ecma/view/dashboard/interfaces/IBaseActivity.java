package br.net.ralredex.ecma.view.dashboard.interfaces;

import android.content.Intent;
import android.view.ViewGroup;

/**
 * Contrato comum das telas com barra de ação própria (actionbar_compat), servido pelo ActivityHelper.
 */
public interface IBaseActivity {

	/** Monta o layout e a barra de ação da tela. */
	void initializer();

	void openActivityOrFragment(Intent intent);

	/** A barra de ação do layout atual, ou null quando o layout não tem actionbar_compat. */
	ViewGroup getActionBarCompat();
}
