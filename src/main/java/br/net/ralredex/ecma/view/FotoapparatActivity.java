/*
 * Camera capture screen built on Fotoapparat that takes a photo, shows it for review and saves it
 * to a path given in the launching Intent. onCreate reads flash, lens, resolution and GPS rules
 * from preferences and the shared controller, builds the camera and, depending on the last capture
 * action, starts a one-second clock and a GeoBroker location lookup. The capture button goes ahead
 * at once when no location is needed or a fix has arrived; otherwise it either asks the user to
 * shoot without GPS or refuses. A capture keeps the PhotoResult and shows a preview; "take other"
 * restarts the camera, and accept writes the result to the target file and finishes with
 * RESULT_OK. onStart reads the target and starts the camera, and onStop stops it.
 */
package br.net.ralredex.ecma.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.net.ralredex.api.entity.Endereco;
import br.net.ralredex.api.interfaces.IGeocoderListener;
import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.media.CameraHelper;
import br.net.ralredex.api.preferences.ControllerPreferences;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.app.Gui;
import br.net.ralredex.ecma.view.app.RequestPermissionActivity;
import br.net.ralredex.ecma.view.script.ScriptBroker;
import br.net.ralredex.ecma.view.util.CustomResolutionSelector;
import br.net.ralredex.ecma.view.util.CustomResolutionSelectorKt;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.result.WhenDoneListener;
import io.fotoapparat.selector.AspectRatioSelectorsKt;
import io.fotoapparat.selector.FlashSelectorsKt;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.PreviewFpsRangeSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.slf4j.Logger;

public class FotoapparatActivity extends Activity {
    public static final Logger LOG = Logs.of(FotoapparatActivity.class);
    private static final String LOGGING_TAG = "FotoapparatActivity";
    public static int EFFECTIVE_PREVIEW_WIDTH = 0;
    public static int EFFECTIVE_PREVIEW_HEIGHT = 0;
    public static int EFFECTIVE_PHOTORESOLUTION_WIDTH = 0;
    public static int EFFECTIVE_PHOTORESOLUTION_HEIGHT = 0;
    private CameraView cameraView;
    private FocusView focusView;
    private View capture;
    /**
     * File path from the CameraHelper.EXTRA_MEDIA_TARGET extra, read in onStart; finalizarCaptura
     * writes the photo there.
     */
    private String target;
    private Fotoapparat fotoapparat;
    /**
     * These three flags are reset and then set in onCreate from lastActionImageCapture. Timestamp
     * drives the clock and the preview overlay, geolocation gates the capture button on a fix, and
     * geocoder is passed to GeoBroker.loadLocation.
     */
    private boolean isTimestamp = false;
    private boolean isGeocoder = false;
    private boolean isGeolocation = false;
    /**
     * Set by takePicture, cleared by the take-other button and saved to disk by finalizarCaptura.
     */
    private PhotoResult photoResult;
    private FrameLayout frameResult;
    /**
     * Time onCreate ran; used for the elapsed GPS wait and for comparing against
     * tempoEsperaGpsFoto.
     */
    private long timeStart;
    private TextView waitTimeGpsTextView;
    private View accept;
    private ImageView imageView;
    private TextView datetimeTextView;
    private Handler dateTimeHandler = new Handler();
    /**
     * Overwritten from preferences in onCreate. createFotoapparat maps 3 to highest, 2 to the
     * stored custom width and height, 1 to lowest, and any other value keeps the
     * highest-resolution default.
     */
    private int resolutionMode = 2;
    private ImageView flashImageView;
    /**
     * Both the switch case in updateFlash and the index into flashIcons: 0 is auto, 1 is on, 2 is
     * off.
     */
    private int currentflashMode = 0;
    private int[] flashIcons = new int[]{
            R.drawable.ic_flash_auto_black_24dp,
            R.drawable.ic_flash_on_black_24dp,
            R.drawable.ic_flash_off_black_24dp
    };
    private ImageView lensPositionImageView;
    private boolean cameraFront = false;
    private TextView locationTextView;
    /**
     * Set only by onLocation and onLastKnownLocation; once true, the capture button no longer
     * waits for GPS.
     */
    private boolean isGps = false;
    private Endereco endereco;
    /**
     * Time of the latest fix; the clock shows timeEnd - timeStart as how long GPS took.
     */
    private long timeEnd;
    /**
     * Milliseconds to wait for a fix before the user may shoot without one; the 30 s default is
     * replaced in onCreate from the controller.
     */
    private long tempoEsperaGpsFoto = 30 * 1000;
    private View takeOther;
    /**
     * When true, a photo can never be taken without a fix, and the time-based confirmation dialog
     * is never offered.
     */
    private boolean bloquearFotoSemGps = true;
    /**
     * mm:ss text of the GPS wait shown in the waiting message; keeps this default if formatting
     * fails.
     */
    private String tempoDeEspera = "00:30";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fotoapparat_layout);

        cameraView = (CameraView) findViewById(R.id.cameraView);
        focusView = (FocusView) findViewById(R.id.focusView);
        capture = findViewById(R.id.capture);
        waitTimeGpsTextView = findViewById(R.id.waitTimeGpsTextView);
        datetimeTextView = findViewById(R.id.datetimeTextView);
        locationTextView = findViewById(R.id.locationTextView);
        frameResult = findViewById(R.id.frameResult);
        takeOther = findViewById(R.id.takeOther);
        flashImageView = findViewById(R.id.flash);
        lensPositionImageView = findViewById(R.id.lensPosition);
        accept = findViewById(R.id.accept);
        imageView = findViewById(R.id.result);


        frameResult.setVisibility(View.INVISIBLE);
        cameraView.setVisibility(View.VISIBLE);

        // Restores the user's last flash and lens choices, which the click handlers persist.
        currentflashMode = ControllerPreferences.getInstance().getFlashMode();
        cameraFront = ControllerPreferences.getInstance().getCameraFront();


        bloquearFotoSemGps = OSEController.getController().bloquearFotoSemGps;
        tempoEsperaGpsFoto = OSEController.getController().tempoEsperaGpsFoto;
        resolutionMode = ControllerPreferences.getInstance().getResolutionMode();

        // The two TIMESTAMP_GEO actions enable all three flags and the two TIMESTAMP actions
        // enable only the timestamp. Any other action leaves all three false, so there is no
        // clock, no location lookup and no GPS gate on capture.
        isTimestamp = false;
        isGeolocation = false;
        isGeocoder = false;
        timeStart = System.currentTimeMillis();

        int lastAction = OSEController.getController().lastActionImageCapture;
        if (lastAction == CameraHelper.actionImageCapture.FOTOAPPARAT_TIMESTAMP_GEO || lastAction == CameraHelper.actionImageCapture.DEFAULT_TIMESTAMP_GEO) {
            isGeolocation = true;
            isTimestamp = true;
            isGeocoder = true;
        }

        if (lastAction == CameraHelper.actionImageCapture.FOTOAPPARAT_TIMESTAMP || lastAction == CameraHelper.actionImageCapture.DEFAULT_TIMESTAMP) {
            isTimestamp = true;
        }

        // The camera must exist before updateFlash, which returns early while fotoapparat is null
        // and otherwise applies the stored flash mode, shows its toast and sets the icon.
        fotoapparat = createFotoapparat();
        updateFlash(currentflashMode);

        takePictureOnClick();
        takeOtherOnClick();
        flashOnClick();
        lensPositionOnClick();
        acceptOnClick();
        waitTimeGpsTextView.setText("");
        datetimeTextView.setText("");
        locationTextView.setText("");

        // On ParseException the default tempoDeEspera text is kept.
        try {
            tempoDeEspera = ScriptBroker.formatDate(tempoEsperaGpsFoto, "mm:ss");
        } catch (ParseException e) {
        }


        // Refreshes the clock and the GPS wait every second by reposting itself. It is posted only
        // when isTimestamp is set, and it stops rescheduling after a ParseException or when
        // onDestroy removes it.
        Runnable timeRunnable = new Runnable() {
            public void run() {
                try {
                    datetimeTextView.setText(ScriptBroker.formatDate(System.currentTimeMillis(), "EEE, d MMM yyyy HH:mm:ss"));
                    // While blocking is on, or once a fix has arrived, the wait field shows how
                    // long GPS took. Otherwise it shows the allowed wait next to the time elapsed
                    // since timeStart, so the user can see when the no-GPS option opens.
                    if (bloquearFotoSemGps || isGps) {
                        waitTimeGpsTextView.setText(ScriptBroker.formatDate(timeEnd - timeStart, "mm:ss"));
                    } else {
                        waitTimeGpsTextView.setText(String.format("Aguardar GPS por %s, aguardando %s", tempoDeEspera, ScriptBroker.formatDate(System.currentTimeMillis() - timeStart, "mm:ss")));
                    }
                    dateTimeHandler.postDelayed(this, 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
        if (isTimestamp) {
            // The first tick comes after one second, so the text fields cleared above stay empty
            // until then.
            dateTimeHandler.postDelayed(timeRunnable, 1000);
        }
        if (isGeolocation) {
            // Without location permission, the permission screen opens and this activity is
            // finished.
            if (!Utils.checkSelfPermission(this)) {
                startActivity(new Intent(this, RequestPermissionActivity.class));
                finish();
            }

            // A fresh Endereco is registered with GeoBroker and filled by loadLocation; each
            // callback registers the Endereco it receives again.
            endereco = new Endereco();
            GeoBroker.setEndereco(endereco);
            GeoBroker.loadLocation(this, isGeocoder, endereco, new IGeocoderListener() {
                @Override
                public void onLocation(Endereco endereco) {
                    // A current fix and a last known fix are handled the same way: both unlock
                    // capture and stop the GPS timer shown by the clock.
                    isGps = true;
                    GeoBroker.setEndereco(endereco);
                    timeEnd = System.currentTimeMillis();
                    locationTextView.setText(endereco.toString());
                }

                @Override
                public void onLastKnownLocation(Endereco endereco) {
                    isGps = true;
                    GeoBroker.setEndereco(endereco);
                    timeEnd = System.currentTimeMillis();
                    locationTextView.setText(endereco.toString());
                }

                @Override
                public void onFail(int reason, String message) {
                    // A failure is only logged. isGps stays false, so capture stays gated until
                    // the wait passes, or for good when blocking is on.
                    LOG.error(getString(R.string.error_gps), message);
                }

                @Override
                public void onFromLocation(Endereco endereco, List<Address> addresses) {
                    // A geocoded address only refreshes the text; it does not set isGps or
                    // timeEnd.
                    GeoBroker.setEndereco(endereco);
                    locationTextView.setText(endereco.toString());
                }
            });

        }
    }

    private void flashOnClick() {
        flashImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cycles 0 → 1 → 2 → 0, so from 2 (off) the next tap gives 0 (auto). The new mode
                // is saved before it is applied, so the next opening restores it.
                if (currentflashMode > 1) {
                    currentflashMode = 0;
                } else {
                    currentflashMode++;
                }
                ControllerPreferences.getInstance().setFlashMode(currentflashMode);
                updateFlash(currentflashMode);

            }
        });
    }

    private void lensPositionOnClick() {
        lensPositionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches lenses with a freshly built CameraConfiguration and saves the choice
                // for createFotoapparat on the next opening.
                cameraFront = !cameraFront;
                fotoapparat.switchTo(cameraFront ? LensPositionSelectorsKt.front() : LensPositionSelectorsKt.back(), CameraConfiguration.builder()
                        .build());
                ControllerPreferences.getInstance().setCameraFront(cameraFront);
            }
        });
    }

    private void updateFlash(int currentflashMode) {
        // Guards the call made before the camera exists.
        if (fotoapparat == null) {
            return;
        }
        switch (currentflashMode) {
            case 0:
                Toast.makeText(this, R.string.camera_appart_flash_auto, Toast.LENGTH_SHORT).show();
                fotoapparat.updateConfiguration(UpdateConfiguration.builder()
                        .flash(FlashSelectorsKt.autoFlash())
                        .build());
                break;
            case 1:
                Toast.makeText(this, R.string.camera_appart_flash_on, Toast.LENGTH_SHORT).show();
                fotoapparat.updateConfiguration(UpdateConfiguration.builder()
                        .flash(FlashSelectorsKt.on())
                        .build());
                break;
            case 2:
                Toast.makeText(this, R.string.camera_appart_flash_off, Toast.LENGTH_SHORT).show();
                fotoapparat.updateConfiguration(UpdateConfiguration.builder()
                        .flash(FlashSelectorsKt.off())
                        .build());
                break;

        }
        // The view's tag and icon follow the mode index, so the icon matches the flash setting
        // just applied.
        this.flashImageView.setTag(currentflashMode);
        this.flashImageView.setImageResource(flashIcons[currentflashMode]);
    }

    private Fotoapparat createFotoapparat() {
        // Default used when resolutionMode is none of the handled cases.
        Function1<Iterable<Resolution>, Resolution> resolutionSelector = ResolutionSelectorsKt.highestResolution();

        switch (resolutionMode) {
            case 3:
                resolutionSelector = ResolutionSelectorsKt.highestResolution();
                break;
            case 2:
                // Mode 2 takes the picture-resolution selector from the configuration of a
                // CustomResolutionSelector built with the width and height saved in preferences.
                int photoResolutionWidth = ControllerPreferences.getInstance().getResolutionWidth();
                int photoResolutionHeight = ControllerPreferences.getInstance().getResolutionHeight();
                CustomResolutionSelector customResolutionSelector = new CustomResolutionSelector(photoResolutionWidth, photoResolutionHeight);
                CameraConfiguration configuration = customResolutionSelector.getConfiguration();
                resolutionSelector = configuration.getPictureResolution();
                break;
            case 1:
                resolutionSelector = ResolutionSelectorsKt.lowestResolution();
                break;

        }

        // Preview and photo use the same selector, first restricted to standard-ratio sizes and
        // then to wide ones if no standard size exists. Each selector is labelled through
        // logSelected. Focus and flash take the first mode the device supports, in the order
        // listed; updateFlash later replaces the flash choice.
        return Fotoapparat.with(this)
                .previewResolution(CustomResolutionSelectorKt.logSelected("previewResolution", SelectorsKt.firstAvailable(AspectRatioSelectorsKt.standardRatio(resolutionSelector), AspectRatioSelectorsKt.wideRatio(resolutionSelector))))
                .photoResolution(SelectorsKt.firstAvailable(CustomResolutionSelectorKt.logSelected("photoResolution", SelectorsKt.firstAvailable(AspectRatioSelectorsKt.standardRatio(resolutionSelector), AspectRatioSelectorsKt.wideRatio(resolutionSelector)))))
                .focusMode(SelectorsKt.firstAvailable(
                        FocusModeSelectorsKt.continuousFocusPicture(),
                        FocusModeSelectorsKt.autoFocus(),
                        FocusModeSelectorsKt.infinity(),
                        FocusModeSelectorsKt.fixed()
                ))
                .flash(SelectorsKt.firstAvailable(
                        FlashSelectorsKt.autoFlash(),
                        FlashSelectorsKt.torch(),
                        FlashSelectorsKt.off()
                ))
                .previewFpsRange(PreviewFpsRangeSelectorsKt.highestFps())
                .into(cameraView)
                .focusView(focusView)
                .previewScaleType(ScaleType.CenterCrop)
                .lensPosition(cameraFront ? LensPositionSelectorsKt.front() : LensPositionSelectorsKt.back())
                .cameraErrorCallback(new CameraErrorListener() {
                    @Override
                    public void onError(CameraException e) {
                        // Camera errors are logged and shown in a long toast; the activity stays
                        // open.
                        LOG.error(getString(R.string.error_camera_error), e);
                        Toast.makeText(FotoapparatActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }).build();
    }

    private void takePictureOnClick() {
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shoots at once when location is not required or a fix has arrived. The GeoBroker
                // request labelled "foto_geo_recursivo" is stopped first, so location updates end
                // with the shot.
                if (isGps || !isGeolocation) {

                    OSEController.getController().getGeoBroker().stop("foto_geo_recursivo");

                    takePicture();

                } else {

                    // Example with a 30000 ms wait and blocking off: a tap at 45 s opens the
                    // yes/no dialog, where yes stops GPS and shoots and no just closes it. A tap
                    // at 10 s, or any tap while blocking is on, only shows the GPS-not-found
                    // message.
                    if (System.currentTimeMillis() - timeStart > tempoEsperaGpsFoto && !bloquearFotoSemGps) {
                        Gui.yesOrNo(FotoapparatActivity.this, getString(R.string.title_informacao_importa),
                                getString(R.string.error_gps_not_found_confirm),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        OSEController.getController().getGeoBroker().stop("foto_geo_recursivo");
                                        takePicture();
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                    } else {
                        Gui.messageInfoShow(FotoapparatActivity.this, getString(R.string.title_informacoes), getString(R.string.error_gps_not_found));
                    }

                }

            }
        });
    }


    private void takeOtherOnClick() {
        takeOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the shown preview, restarts the camera stopped after the last capture and
                // drops the old result. It also restores the controls that takePicture hid.
                imageView.setImageBitmap(null);
                fotoapparat.start();
                photoResult = null;
                frameResult.setVisibility(View.INVISIBLE);
                capture.setVisibility(View.VISIBLE);
                waitTimeGpsTextView.setVisibility(View.VISIBLE);
                datetimeTextView.setVisibility(View.VISIBLE);
                locationTextView.setVisibility(View.VISIBLE);
                flashImageView.setVisibility(View.VISIBLE);
                lensPositionImageView.setVisibility(View.VISIBLE);

            }
        });
    }

    private void acceptOnClick() {
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalizarCaptura();
            }
        });
    }

    private void finalizarCaptura() {
        try {
            this.imageView.setImageBitmap(null);
            File targetFile = new File(target);
            // Saves photoResult, the camera's own photo; the timestamp overlay in the preview is
            // not what gets written. RESULT_OK is set and the activity finished only after the
            // save completes.
            photoResult.saveToFile(targetFile)
                    .whenDone(unit -> {
                        setResult(RESULT_OK);
                        finish();
                    });
        } catch (Exception e) {
            // Reached by exceptions thrown while starting the save, such as building the File; the
            // caller then gets RESULT_CANCELED.
            LOG.error(getString(R.string.error_capture_photo), e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void takePicture() {
        try {
            // takePicture returns a pending result; the bitmap conversion completes later in
            // whenDone.
            photoResult = fotoapparat.takePicture();
            photoResult.toBitmap().whenDone(new WhenDoneListener<BitmapPhoto>() {
                @Override
                public void whenDone(BitmapPhoto bitmapPhoto) {

                    // With no bitmap, the error is logged and the camera keeps running.
                    if (bitmapPhoto ==  null) {
                        LOG.error(getString(R.string.error_couldnt_capture_photo), LOGGING_TAG);
                        return;
                    }

                    if (isTimestamp) {
                        File targetFile = null;
                        try {
                            // The bitmap is written to a fixed cache file name, overwritten on
                            // every capture, which addTimestampThumbnail reads back with the
                            // rotation to build the stamped preview.
                            targetFile = BitmapManager.bitmapToFile(bitmapPhoto.bitmap, DirectoryManager.getApplicationDirectoryCachePath(), "addTimestampThumbnail.jpg");
                            Bitmap overlay = BitmapManager.addTimestampThumbnail(targetFile, bitmapPhoto.rotationDegrees);
                            imageView.setImageBitmap(overlay);
                        } catch (IOException e) {
                            LOG.error(getString(R.string.error_couldnt_capture_photo), LOGGING_TAG);
                            return;
                        }

                    } else {
                        imageView.setImageBitmap(bitmapPhoto.bitmap);
                        // Without a timestamp, the raw bitmap is shown and the view is
                        // counter-rotated by the photo's rotation.
                        imageView.setRotation(-bitmapPhoto.rotationDegrees);
                    }
                    // The camera is stopped only once the bitmap is ready, so the preview keeps
                    // running until the capture converts.
                    fotoapparat.stop();

                    locationTextView.setVisibility(View.INVISIBLE);
                    waitTimeGpsTextView.setVisibility(View.INVISIBLE);
                    datetimeTextView.setVisibility(View.INVISIBLE);
                    flashImageView.setVisibility(View.INVISIBLE);
                    lensPositionImageView.setVisibility(View.INVISIBLE);
                }
            });
            // These run right after the conversion is scheduled, before the bitmap arrives, so the
            // review frame appears and the capture button hides immediately.
            frameResult.setVisibility(View.VISIBLE);
            capture.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            LOG.error(getString(R.string.error_take_photo), e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        final Intent intent = getIntent();
        target = intent.getStringExtra(CameraHelper.EXTRA_MEDIA_TARGET);

        // A missing or empty target ends the activity with RESULT_CANCELED before the camera
        // starts.
        if (target == null || target.isEmpty()) {
            LOG.error(getString(R.string.error_target_undefined));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Starting here and stopping in onStop ties the camera to the activity's visible lifetime.
        if (fotoapparat != null) {
            fotoapparat.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (fotoapparat != null) {
            fotoapparat.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending clock runnable so it does not keep reposting and updating views
        // after destruction.
        dateTimeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LOG.isInfoEnabled()) {
            LOG.info("onResume - START");
        }

        // Checked on every resume, so permission revoked while the screen was away also sends the
        // user to the request screen.
        if (isGeolocation && !Utils.checkSelfPermission(this)) {
            startActivity(new Intent(this, RequestPermissionActivity.class));
            finish();
        }

    }

}
