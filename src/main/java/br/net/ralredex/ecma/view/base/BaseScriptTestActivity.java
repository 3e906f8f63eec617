/*
 * Opens a bare activity that starts the script at js/main.js through ScriptManager, using itself
 * as the context.
 */
package br.net.ralredex.ecma.view.base;

import android.app.Activity;
import android.os.Bundle;

import br.net.ralredex.api.ecma.ScriptManager;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class BaseScriptTestActivity extends Activity {

	/** O Logger da classe. */
	private static final Logger LOG = Logs.of(BaseScriptTestActivity.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the activity is initialized before the script receives it.
        ScriptManager.createInstanceJs(this,"js/main.js");
    }
}
