/*
 * Dashboard home screen: initializer sets the home layout and the action bar. On every resume it
 * checks the runtime permissions and, when they are missing, hands off to
 * RequestPermissionActivity and closes itself.
 */
package br.net.ralredex.ecma.view.app;

import android.content.Intent;
import android.os.Bundle;

import br.net.ralredex.api.permissions.ErrorPermissionRequestErrorListener;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.R;

import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;

import org.slf4j.Logger;

public class HomeActivity
        extends DashboardActivity {

    /**
     * Log tag
     */
    @SuppressWarnings("unused")
    private static final String TAG = "HomeActivity";
    private final static Logger LOG = Logs.of(HomeActivity.class);

    private CompositeMultiplePermissionsListener allPermissionsListener;
    private ErrorPermissionRequestErrorListener errorPermissionsListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initializer() {
        setContentView(R.layout.home_dashboard);

        getActivityHelper().setupActionBar(null, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LOG.isInfoEnabled())
            LOG.info("onResume - START");

        // Checked on each resume, not only at creation, so permissions revoked while the screen
        // was paused are also caught. finish() keeps this screen out of the back stack behind the
        // permission screen.
        boolean isPermitirExecutar = Utils.checkSelfPermission(this);
        if (!isPermitirExecutar) {
            Intent intent = new Intent(this, RequestPermissionActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
