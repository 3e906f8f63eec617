/*
 * Adds a QR code action to the options menu. The action starts a scan activity inside this same
 * app with request code 0, and the scanned text and format are passed to onResultQRCode.
 */
package br.net.ralredex.ecma.view.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;

import org.slf4j.Logger;

public class QRCodeFragment extends Fragment {

    private static final Logger LOG = Logs.of(QRCodeFragment.class);
    /**
     * These mirror the values of Activity.RESULT_OK and Activity.RESULT_CANCELED so that scan
     * results can be compared here.
     */
    private int RESULT_OK = -1;
    private int RESULT_CANCELED = 0;

    public QRCodeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    public void captureReaderQRCode() {
        Intent i = new Intent(Constantes.INTENT_ACTION_SCAN);
        i.putExtra("SCAN_MODE", "QR_CODE_MODE");
        // Restricting the intent to this app's package means the scan action can resolve only to
        // an activity of this app.
        i.setPackage(OSEController.getApplicationContext().getPackageName());
        startActivityForResult(i, 0);
    }

    /**
     * Does nothing here; a subclass can override it to use the scanned code.
     */
    public void onResultQRCode(String format, String code) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled scans and other request codes are ignored, so onResultQRCode never receives a
        // failed scan.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String result = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            onResultQRCode(format, result);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_licenca, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mn_qrcode) {
            this.captureReaderQRCode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static boolean isInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent i = new Intent(Constantes.INTENT_ACTION_SCAN);
        // Unlike captureReaderQRCode, this query is not limited to this app's package, so it
        // returns true when any installed app handles the scan action.
        return pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
