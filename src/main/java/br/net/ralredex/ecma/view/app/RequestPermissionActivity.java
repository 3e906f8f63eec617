/*
 * Lists the runtime permissions the app uses, each as a switch that shows whether it is granted,
 * and lets the user request a permission by toggling its switch. onCreate builds the
 * permission-switch pairs, with storage only below API 33 and Bluetooth only from API 31.
 * updatePermission then sets each switch's state and label from the current grants before the
 * views are built. Toggling a switch stores it in iiCurrent and either asks through Dexter, whose
 * listener updates that switch, or opens the app's system settings. onResume re-reads the grants
 * so that changes made there appear when the user returns.
 */
package br.net.ralredex.ecma.view.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import br.net.ralredex.api.permissions.CheckPermission;
import br.net.ralredex.api.permissions.ErrorPermissionRequestErrorListener;
import br.net.ralredex.api.permissions.INotificationPermission;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.dashboard.view.BaseActivity;
import br.net.ralredex.ecma.view.interfaces.IInputItemCheckListener;
import br.net.ralredex.ecma.view.util.InputItemBuilder;
import br.net.ralredex.ecma.view.widget.InputItemSwitch;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

@SuppressLint("InlinedApi")
public class RequestPermissionActivity extends BaseActivity implements INotificationPermission {

    private static final Logger LOG = Logs.of(RequestPermissionActivity.class);

    private CompositeMultiplePermissionsListener allPermissionsListener;
    private ErrorPermissionRequestErrorListener errorPermissionsListener;
    private InputItemBuilder inputs;
    /**
     * Holds the switch whose toggle started the latest request. The Dexter listener callbacks
     * update this switch, so checkListener must set it before check is called.
     */
    private InputItemSwitch iiCurrent;
    /**
     * Pairs each manifest permission with its switch. The list order is both the display order and
     * the order updatePermission walks.
     */
    private List<InputItemPermission> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.permission);
        this.setTheme(R.style.Theme_SFA);
        this.getActivityHelper().setupActionBar("Permiss\u00f5es", 0);

        Button buttonSair = (Button) findViewById(R.id.buttonSair);

        buttonSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button sends the user to the home screen through the controller and
                // then closes this activity.
                OSEController.getController().oseApi.goHome();
                finish();
            }
        });

        // Built with this activity and passed to every Dexter request below as its error listener.
        this.errorPermissionsListener = new ErrorPermissionRequestErrorListener(this);

        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                iiCurrent.setState(true);
                iiCurrent.refresh();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(permission.getName());
                }
                // Continuing the token lets the system permission dialog appear without a custom
                // explanation shown first.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("PermissionName: %s - isPermanentlyDenied: %b",
                            response.getPermissionName(), response.isPermanentlyDenied()));
                }
                // A permanent denial gets its own off label, matching the labels that
                // updatePermission sets.
                iiCurrent.setTextOff(response.isPermanentlyDenied() ? "PERMANENTEMENTE NEGADO" : "SEM ACESSO");
                iiCurrent.setState(false);
                iiCurrent.refresh();
            }
        };
        IInputItemCheckListener checkListener = new IInputItemCheckListener() {
            @Override
            public void handle(boolean checked) {
                // Takes the toggled switch from the builder's current item. Its entity holds the
                // permission string set by updatePermission, so this listener relies on that
                // method having run first.
                iiCurrent = (InputItemSwitch) inputs.getCurrent();
                String permission = (String) iiCurrent.getEntity();
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(RequestPermissionActivity.this, permission);
                // Dexter is used only when Android reports that a rationale should be shown. In
                // every other case the user is sent to this app's details page in system settings,
                // where the permission can be changed by hand.
                if (shouldShowRequestPermissionRationale) {
                    Dexter.withActivity(RequestPermissionActivity.this)
                            .withPermission(permission)
                            .withListener(permissionListener)
                            .withErrorListener(errorPermissionsListener)
                            .check();
                } else {

                    //Open setting page
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK starts the settings screen in its own task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                }
            }
        };

        // Only the camera switch starts from its real grant and the others start off, but
        // updatePermission below overwrites every initial state anyway.
        boolean hasCamera = (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        this.permissions = new ArrayList<>();
        InputItemSwitch iiSwitch = new InputItemSwitch(this, "Camera", "PERMITIDO", "SEM ACESSO", hasCamera, false, true, null, checkListener);
        this.permissions.add(new InputItemPermission(Manifest.permission.CAMERA, iiSwitch));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        iiSwitch = new InputItemSwitch(this, "Disco externo", "PERMITIDO", "SEM ACESSO", false, false, true, null, checkListener);
        this.permissions.add(new InputItemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, iiSwitch));
        }
        iiSwitch = new InputItemSwitch(this, "Local", "PERMITIDO", "SEM ACESSO", false, false, true, null, checkListener);
        this.permissions.add(new InputItemPermission(Manifest.permission.ACCESS_FINE_LOCATION, iiSwitch));

        // The Bluetooth scan and connect switches are shown only on API 31 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        iiSwitch = new InputItemSwitch(this, "Acesso para escanear dispositivos bluetooth", "PERMITIDO", "SEM ACESSO", false, false, true, null, checkListener);
        this.permissions.add(new InputItemPermission(Manifest.permission.BLUETOOTH_SCAN, iiSwitch));

        iiSwitch = new InputItemSwitch(this, "Acesso para conectar no bluetooth", "PERMITIDO", "SEM ACESSO", false, false, true, null, checkListener);
        this.permissions.add(new InputItemPermission(Manifest.permission.BLUETOOTH_CONNECT, iiSwitch));
        }
        // Switches are added to the builder in list order and shown inside the R.id.containerList
        // container.
        this.inputs = new InputItemBuilder(this).setList(R.id.containerList);

        for (InputItemPermission ip : this.permissions) {
            InputItemSwitch i = ip.getInputItem();
            inputs.add(i);
        }

        // updatePermission runs before builder so that the views are created with current states
        // and labels, and so that each switch already carries its permission when first toggled.
        updatePermission();
        this.inputs.builder();

        Button buttonAll = (Button) findViewById(R.id.buttonAll);
        buttonAll.setText("Todos");
        buttonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        buttonAll.setVisibility(View.GONE);
        CheckPermission.validate(this, CheckPermission.PERMISSIONS, 0);

    }

    /**
     * For each listed permission, stores the permission name in its switch and turns the switch on
     * when the permission is granted. A missing grant gets the label "SEM ACESSO" when Android
     * says a rationale should be shown, and "PERMANENTEMENTE NEGADO" otherwise. A granted
     * permission keeps "SEM ACESSO" as its off label. This method only changes switch fields;
     * callers apply them to the views through builder or bind.
     */
    public void updatePermission() {
        for (InputItemPermission ip : this.permissions) {
            InputItemSwitch i = ip.getInputItem();
            i.setEntity(ip.getPermission());
            boolean hasPermission = (ActivityCompat.checkSelfPermission(this,
                    ip.getPermission()) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, ip.getPermission());
                i.setTextOff(shouldShowRequestPermissionRationale ? "SEM ACESSO" : "PERMANENTEMENTE NEGADO");
            } else {
                i.setTextOff("SEM ACESSO");
            }
            i.setState(hasPermission);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the grants each time the screen returns, for example from the app settings
        // page, then rebinds the inputs to the updated switch states.
        updatePermission();
        this.inputs.bind();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * These INotificationPermission callbacks do nothing; the user sees results only through the
     * switch updates in the listeners in onCreate.
     */
    @Override
    public void showPermissionError(DexterError error) {
    }

    @Override
    public void showPermissionGranted(String permissionName) {
    }

    @Override
    public void showPermissionDenied(String permissionName, boolean isPermanentlyDenied) {
    }

    @Override
    public void showPermissionRationale(PermissionToken token) {
    }

    /**
     * Pairs a manifest permission name with the switch that shows it on screen. Both values are
     * set only in the constructor.
     */
    private class InputItemPermission {
        private String permission;
        private InputItemSwitch inputItem;

        public InputItemPermission(String permission, InputItemSwitch inputItem) {
            super();
            this.permission = permission;
            this.inputItem = inputItem;
        }

        public InputItemSwitch getInputItem() {
            return inputItem;
        }

        public String getPermission() {
            return permission;
        }

    }

}
