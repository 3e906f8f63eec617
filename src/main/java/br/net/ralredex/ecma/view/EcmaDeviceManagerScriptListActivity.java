/*
 * Asks the user, in a dialog that cannot be cancelled, whether to stop a background service, and
 * finishes the activity after either answer. The list itself is never filled; the screen only
 * hosts the question.
 */
package br.net.ralredex.ecma.view;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class EcmaDeviceManagerScriptListActivity extends ListActivity {

    public static final String TAG = "EcmaDeviceManagerScriptListActivity";

    private static final Logger LOG = Logs
            .of(EcmaDeviceManagerScriptListActivity.class);

    @Override
    protected void onCreate(Bundle b) {

        super.onCreate(b);

        new AlertDialog.Builder(EcmaDeviceManagerScriptListActivity.this)
                .setIcon(R.drawable.question)
                .setTitle(R.string.title_devicemanager)
                .setMessage(R.string.title_devicemanager_msg)
                .setCancelable(false)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // The service is addressed by its action string, and setPackage limits the
                        // intent to this app's package from OSEController; Android 5.0 and later
                        // reject implicit intents passed to stopService.
                        Intent intent = new Intent(
                                "br.net.ralredex.BLUETOOTHSPPSERVICE");
                        intent.setPackage(OSEController
                                .getApplicationContext().getPackageName());
                        // stopService has no effect when the service is not running.
                        getApplicationContext().stopService(intent);

                        EcmaDeviceManagerScriptListActivity.this.finish();
                    }

                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Declining only closes the dialog; the activity finishes on both answers,
                        // so the empty list screen is never left showing.
                        dialog.cancel();

                        EcmaDeviceManagerScriptListActivity.this.finish();

                    }
                }).create().show();

    }

}
