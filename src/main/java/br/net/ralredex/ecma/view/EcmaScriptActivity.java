/*
 * Joins EcmaCommandScriptActivity with IBaseActivity and adds no behaviour of its own, since
 * onCreate only calls the superclass.
 */
package br.net.ralredex.ecma.view;

import android.os.Bundle;

import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.dashboard.interfaces.IBaseActivity;

import org.slf4j.Logger;

/**
 * View principal para qualquer activity do Ecma.
 * 
 * */
public class EcmaScriptActivity extends EcmaCommandScriptActivity implements IBaseActivity {

	private static final Logger LOG = Logs.of(EcmaScriptActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
