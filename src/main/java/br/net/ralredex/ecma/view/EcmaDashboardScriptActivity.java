/*
 * Shows a dashboard whose buttons go into a lazily found controls container. onCreate calls
 * executeOnCreate right after super.onCreate and leaves initializerOnCreate empty. The options
 * menu is passed to the script's event handlers only when the launching intent's scriptId passes
 * ScriptManager.validateScript.
 */
package br.net.ralredex.ecma.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import br.net.ralredex.api.ecma.ScriptManager;
import br.net.ralredex.api.ecma.events.ActivityEvent;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class EcmaDashboardScriptActivity extends EcmaBaseScriptActivity {

    private static final Logger LOG = Logs
            .of(EcmaDashboardScriptActivity.class);
    private ViewGroup containerControls;

    @Override
    public void initializerOnCreate(Bundle b) {

    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        executeOnCreate(b);
    }

    public void initializeContainers() {
        containerControls = (ViewGroup) findViewById(R.id.containerControls);
    }

    public ViewGroup getContainerControls() {

        if (containerControls == null) {
            initializeContainers();
        }

        return containerControls;
    }

    /**
     * Fails on null if the layout has no containerControls view.
     */
    public void addDashboardButton(View view) {
        getContainerControls().addView(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A missing extra yields 0, which is checked by validateScript like any other id.
        int scriptId = getIntent().getIntExtra("scriptId", 0);
        
        if(ScriptManager.validateScript(scriptId)){
            getEvents().invoke(this, ActivityEvent.onCreateOptionsMenu,
                    menu);
        }
        
        // The helper's result short-circuits: super.onCreateOptionsMenu runs only when the helper
        // returns false.
        return getActivityHelper().onCreateOptionsMenu(menu)
                || super.onCreateOptionsMenu(menu);
    }

}
