/*
 * Collects many static helpers in one class: session data, process creation and execution,
 * location, camera and image saving, number and currency formatting, sounds, dialogs, downloads,
 * dates and barcode scanning, mostly by delegating to platform or helper classes. The only state
 * held here is the two lazily created MediaPlayer instances reused by beep5 and beep8; other
 * methods read shared static state such as Identificacao fields, GeoBroker.currentLocation and the
 * OSEController singleton. Asynchronous work reports through listener interfaces rather than
 * return values: location updates, downloads, barcode scans and image saves call success or fault
 * callbacks. Currency parsing relies on getFlagDecimal and getFlagThousand reading the same
 * default locale as the formatters, so all of them follow whatever locale is current at call time.
 */
package br.net.ralredex.ecma.view.script;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import br.net.ralredex.api.DefinicaoProcesso;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.Processo;
import br.net.ralredex.api.bluetooth.BarcodeReceiver;
import br.net.ralredex.api.comm.HttpHelper;
import br.net.ralredex.api.ecma.ScriptBuilder;
import br.net.ralredex.api.entity.Endereco;
import br.net.ralredex.api.events.CommandEvents;
import br.net.ralredex.api.interfaces.IGeocoderListener;
import br.net.ralredex.api.interfaces.IOSEApi;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.location.GeoLocationListener;
import br.net.ralredex.api.logging.TerminalCommand;
import br.net.ralredex.api.media.ArquivoManager;
import br.net.ralredex.api.media.CameraHelper;
import br.net.ralredex.api.media.CameraResultListener;
import br.net.ralredex.api.media.MultiCameraHelper;
import br.net.ralredex.api.otp.TimeOtpGenerator;
import br.net.ralredex.api.security.Encryption;
import br.net.ralredex.api.services.GpsLoggingService;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.BitmapManager;
import br.net.ralredex.api.util.DateHelper;
import br.net.ralredex.api.util.Decompress;
import br.net.ralredex.api.util.DirectoryManager;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.app.Gui;
import br.net.ralredex.ecma.view.dashboard.util.UIUtils;
import br.net.ralredex.ecma.view.images.DrawableHelper;
import br.net.ralredex.ecma.view.interfaces.IBarcodeResult;
import br.net.ralredex.ecma.view.interfaces.ICancelListener;
import br.net.ralredex.ecma.view.interfaces.IFaultListener;
import br.net.ralredex.ecma.view.interfaces.IFaultLocationListener;
import br.net.ralredex.ecma.view.interfaces.IFileListener;
import br.net.ralredex.ecma.view.interfaces.IGenericListener;
import br.net.ralredex.ecma.view.interfaces.IItemLine;
import br.net.ralredex.ecma.view.interfaces.IListListener;
import br.net.ralredex.ecma.view.interfaces.IProcessoListener;
import br.net.ralredex.ecma.view.interfaces.ISuccessCameraListener;
import br.net.ralredex.ecma.view.interfaces.ISuccessListener;
import br.net.ralredex.ecma.view.interfaces.ISuccessLocationListener;
import br.net.ralredex.ecma.view.util.QRUtil;
import br.net.ralredex.osemaps.OseGeoUtils;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;

public class ScriptBroker {
    public static final String TAG = "ScriptBroker";
    private static final Logger LOG = Logs.of(ScriptBroker.class);
    /**
     * Created on the first beep5 call and reused afterwards, so the raw resource is loaded once
     * per process and shared by every caller; if creation fails it stays null and the next call
     * tries again.
     */
    private static MediaPlayer beep5;
    /**
     * Same lazy, shared lifecycle as beep5, for the beep08 resource.
     */
    private static MediaPlayer beep8;

    public static String toJson(Object obj) {
        return toJson(obj, false);
    }

    public static String toJsonExclude(Object obj) {
        return toJson(obj, true);
    }

    public static String toJson(Object obj, boolean byExclude) {
        final Gson gson = byExclude ? new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create() : new Gson();
        final String json = gson.toJson(obj);
        if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("JSON:%s", json));
        }
        return json;
    }

    /**
     * These getters read the static Identificacao fields directly, so they reflect whatever
     * session is current at the moment of the call and nothing is cached here.
     */
    public static boolean getIsAdmin() {
        return Identificacao.admin;
    }

    public static int getSessao() {
        return Identificacao.sessao;
    }

    public static int getEmpresa() {
        return Identificacao.empresaId;
    }

    /**
     * Returns the second dash-separated part of Identificacao.usuario: "ab-123-x" splits into
     * ["ab", "123", "x"] and yields "123". A value with no dash splits into a single element, and
     * index 1 then throws ArrayIndexOutOfBoundsException.
     */
    public static String getIdentificador() {
        return Identificacao.usuario.split("-")[1];
    }

    public static void changeUser(Context context) {
        Gui.trocarAgente(context);
    }

    /**
     * The listener runs synchronously on the caller's thread with the list Processo returns;
     * nothing is deferred or posted.
     */
    public static void getPendentesByTipoProcesso(int tipo, IProcessoListener processoListener) {
        processoListener.handle(Processo.getPendentesByTipoProcesso(tipo));
    }

    public static void getByTipoProcesso(int tipo, IProcessoListener processoListener) {
        processoListener.handle(Processo.getByTipoProcesso(tipo));
    }

    /**
     * When Processo.carregar returns null for the id, the call does nothing and reports nothing;
     * otherwise the process runs with the application context.
     */
    public static void executarProcesso(int processoId) {
        Processo processo = Processo.carregar(processoId);
        if (processo != null) {
            processo.executar(OSEController.getApplicationContext());
        }
    }

    /**
     * Same lookup as executarProcesso, but the process runs with the caller's context instead of
     * the application context.
     */
    public static void executarProcessoWithContext(Context context, int processoId) {
        Processo processo = Processo.carregar(processoId);
        if (processo != null) {
            processo.executar(context);
        }
    }

    public static void goHome() {
        OSEController.getController().oseApi.showMenu();
    }

    public static void sendTextMessage(String number, String text) {
        Gui.sendTextMessage(number, text);
    }

    /**
     * Forwards unchanged to createProcesso, so both spellings behave identically.
     */
    public static void createProcessso(final Context activity, int definicaoProcesso) {
        createProcesso(activity, definicaoProcesso);
    }

    /**
     * Looks up the definition, builds a new instance and runs it at once. If getByKey returns
     * null, the criarInstancia call throws NullPointerException.
     */
    public static void createProcesso(final Context activity, int definicaoProcesso) {
        DefinicaoProcesso definition = DefinicaoProcesso.getByKey(definicaoProcesso);
        Processo processo = definition.criarInstancia();
        processo.executar(activity);
    }

    /**
     * Returns the stored process when one exists for processoId. Otherwise it builds a new
     * instance from the definition and gives it processoId as its key, so the caller gets an
     * object carrying the requested key either way.
     */
    public static Processo getProcesso(final Context activity, int definicaoProcesso, int processoId) {
        Processo processo = Processo.getByKey(processoId);
        if (processo == null) {
            DefinicaoProcesso definition = DefinicaoProcesso.getByKey(definicaoProcesso);
            processo = definition.criarInstancia();
            processo.key = processoId;
        }
        return processo;
    }

    /**
     * Always a new instance; unlike getProcesso it never looks up an existing process, and unlike
     * createProcesso it does not run it.
     */
    public static Processo getNewProcesso(Context activity, int definicaoProcesso) {
        DefinicaoProcesso definition = DefinicaoProcesso.getByKey(definicaoProcesso);
        return definition.criarInstancia();
    }

    public static long localTimeMillis() {
        return Utils.localTimeMillis();
    }

    /**
     * Shifts an epoch value by the default time zone's offset at that instant, daylight saving
     * included. In a zone at UTC-3, l = 10800000 gives an offset of -10800000 and a result of 0.
     * The result is a wall-clock value in milliseconds, not a true epoch instant.
     */
    public static long localTimeMillis(long l) {
        long offset = TimeZone.getDefault().getOffset(l);
        return l + offset;
    }

    public static LatLng getLastPosition() {
        return GeoBroker.getLastPosition();
    }

    /**
     * Hex of the latitude bytes followed directly by hex of the longitude bytes, with no
     * separator. When GeoBroker.currentLocation is null the result is the empty string, not null.
     */
    public static String getPosHex() {
        String posHex = "";
        if (GeoBroker.currentLocation != null) {
            double lat = GeoBroker.currentLocation.getLatitude();
            double lng = GeoBroker.currentLocation.getLongitude();
            posHex = Utils.toHex(Utils.toByteArray(lat)) + "" + Utils.toHex(Utils.toByteArray(lng));
        }
        return posHex;
    }

    /**
     * A new CameraHelper is created per call, so no helper state carries over from taking a
     * picture to processing its result here.
     */
    public static void takePicture(final Activity activity) {
        final CameraHelper cameraHelper = new CameraHelper();
        cameraHelper.takePicture(activity);
    }

    public static void takePicture(final Activity activity, int idActivity) {
        final CameraHelper cameraHelper = new CameraHelper();
        cameraHelper.takePicture(activity, idActivity);
    }

    /**
     * The correlation string keys a capture. saveImageWithQualityFormat uses a correlation from
     * the same source as a file key, and getDateTimeOriginalByCorrelation reads its first 14
     * characters as a yyyyMMddHHmmss timestamp.
     */
    public static String createCorrelation() {
        return ArquivoManager.criarControleFoto();
    }

    /**
     * Passes null for both correlation and target file to the full processSavePicture overload.
     */
    public static void processPicture(final Activity activity, int requestCode, int resultCode, Intent intent, ISuccessCameraListener success, IFaultListener fault) {
        processSavePicture(activity, null, null, requestCode, resultCode, intent, success, fault);
    }

    public static void processSavePicture(final Activity activity, String correlation, int requestCode, int resultCode, Intent intent, ISuccessCameraListener success, IFaultListener fault) {
        processSavePicture(activity, correlation, null, requestCode, resultCode, intent, success, fault);
    }

    /**
     * Adapts the success and fault listeners to a CameraResultListener and hands the activity
     * result to a fresh CameraHelper. Whether success or fault fires, and with which path and
     * data, is decided entirely inside CameraHelper.onActivityResult.
     */
    public static void processSavePicture(final Activity activity, String correlation, final File file, int requestCode, int resultCode, Intent intent, final ISuccessCameraListener success, final IFaultListener fault) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("processPicturet", "START");
        }
        final CameraHelper cameraHelper = new CameraHelper();

        CameraResultListener cameraResultListener = new CameraResultListener() {
            @Override
            public void success(String path, String data) {
                success.handle(path, data);
            }

            @Override
            public void fault(String error) {
                fault.handle(error);
            }
        };
        cameraHelper.onActivityResult(activity, cameraResultListener, file, correlation, requestCode, resultCode, intent);
    }

    /**
     * Same adapter pattern as processSavePicture, but for a gallery pick: uri identifies the
     * chosen image, and the static CameraHelper.processSaveImageGallery does the work.
     */
    public static void processSavePictureGallery(final Activity activity, String correlation, Uri uri, int requestCode, int resultCode, Intent intent, final ISuccessCameraListener success, final IFaultListener fault) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("processPicturet", "START");
        }

        CameraResultListener cameraResultListener = new CameraResultListener() {
            @Override
            public void success(String path, String data) {
                success.handle(path, data);
            }

            @Override
            public void fault(String error) {
                fault.handle(error);
            }
        };
        CameraHelper.processSaveImageGallery(activity, cameraResultListener, uri, correlation, requestCode, resultCode, intent);
    }

    /**
     * Reads shared static state in DirectoryManager, so the answer reflects the last capture file
     * created by any caller, not just this one.
     */
    public static boolean existPendingPhoto() {
        return DirectoryManager.lastCaptureSharedFileCreated != null;
    }

    public static String getModeloDevice() {
        return OSEController.getController().oseApi.getModeloDevice();
    }

    public static String getBuild() {
        return OSEController.getController().oseApi.getBuild();
    }

    public static byte getVersaoProtocolo() {
        return OSEController.getController().oseApi.getVersaoProtocolo();
    }

    /**
     * Zero and negative values format as the empty string, not "0". Positive values get the
     * default locale's grouping, for example 1234 becomes "1,234" in en_US and "1.234" in pt_BR.
     */
    public static String formatNumber(int value) {
        return (value > 0) ? NumberFormat.getInstance().format(value) : "";
    }

    public static String formatNumber(double value) {
        return (value > 0) ? NumberFormat.getInstance().format(value) : "";
    }

    /**
     * Same rule as formatNumber: 0 or less yields "". Otherwise, in en_US, 1234.5 gives
     * "$1,234.50".
     */
    public static String formatCurrency(double value) {
        return (value > 0) ? NumberFormat.getCurrencyInstance().format(value) : "";
    }

    /**
     * Formats 1.1 in the default locale and takes the character at index 1, which is the decimal
     * separator: "1.1" gives "." and "1,1" gives ",".
     */
    public static String getFlagDecimal() {
        String decimal = NumberFormat.getInstance().format(1.1).substring(1, 2);
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Decimal->%s", decimal));
        }
        return decimal;
    }

    /**
     * Formats 1000.1 and takes index 1, the character between the first digit and the rest:
     * "1,000.1" gives "," and "1.000,1" gives ".". A locale that formats without grouping would
     * yield "0" here.
     */
    public static String getFlagThousand() {
        String thousand = NumberFormat.getInstance().format(1000.1).substring(1, 2);
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Milhar->%s", thousand));
        }
        return thousand;
    }

    /**
     * Starts location updates under the key "global_fix" and stops that same key as soon as any
     * callback fires, whether a fresh fix, the last known location or a failure. The Location
     * itself is not passed on; listeners only learn that an attempt finished and must read the
     * position elsewhere, for example through getLastPosition. Either listener may be null.
     */
    public static void updateLocation(final ISuccessLocationListener successLocationListener, final IFaultLocationListener faultLocationListener) {

        OSEController.getController().getGeoBroker().start("global_fix", true, 0, 0, new GeoLocationListener() {
            public void onLocation(Location location) {
                OSEController.getController().getGeoBroker().stop("global_fix");
                if (successLocationListener != null) {
                    successLocationListener.handle();
                }
            }

            @Override
            public void onLastKnownLocation(Location location) {
                OSEController.getController().getGeoBroker().stop("global_fix");
                if (successLocationListener != null) {
                    successLocationListener.handle();
                }
            }

            public void onFail(int key, String errorMessage) {
                OSEController.getController().getGeoBroker().stop("global_fix");
                if (faultLocationListener != null) {
                    faultLocationListener.handle();
                }
            }
        });
    }

    public static IOSEApi getApi() {
        return OSEController.getController().oseApi;
    }

    public static String fromCharCode(int keyCode, KeyEvent event) {
        char[] chars = {event.getDisplayLabel()};
        return new String(chars);
    }

    /**
     * A null CharSequence returns 0 without reaching the String overload.
     */
    public static double parseformatCurrency(CharSequence value) {
        if (value != null) {
            return parseformatCurrency(value.toString());
        }
        return 0;
    }

    /**
     * Removes the currency symbol and the grouping separators, then turns the decimal separator
     * into '.', and parses. The order matters: in pt_BR, "1.234,56" first loses "." to become
     * "1234,56", then "," becomes "." to give 1234.56. Replacing the decimal separator first would
     * let the grouping removal delete the new point. Null, empty or unparseable input returns 0.
     */
    public static double parseformatCurrency(String value) {
        double currency = 0;
        if (!Utils.nullOrEmpty(value)) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            try {
                String newValue = value.replace(numberFormat.getCurrency().getSymbol(), "").replace(ScriptBroker.getFlagThousand(), "").replace(ScriptBroker.getFlagDecimal(), ".");
                currency = Double.parseDouble(newValue);
            } catch (Exception e) {
                return currency;
            }

        }
        return currency;
    }

    /**
     * Round-trips the value through formatCurrency and back, rounding to the currency's fraction
     * digits: in en_US, 10.129 becomes "$10.13" and then 10.13. Any value of 0 or less formats to
     * "" and so returns 0.
     */
    public static double currency(double value) {
        return parseformatCurrency(formatCurrency(value));
    }

    /**
     * Normalizes only input that contains a comma, using the same strip-then-replace order as
     * parseformatCurrency. In pt_BR, "1.234,5" becomes "1234.5". Input without a comma, such as
     * "1234.5", comes back unchanged, and null or empty input yields "".
     */
    public static String formatCurrencyInput(String value) {
        if (!Utils.nullOrEmpty(value)) {
            if (value.contains(",")) {
                NumberFormat numberFormat = NumberFormat.getInstance();
                try {
                    value = value.replace(numberFormat.getCurrency().getSymbol(), "").replace(ScriptBroker.getFlagThousand(), "").replace(ScriptBroker.getFlagDecimal(), ".");
                } catch (Exception e) {
                    return "";
                }
            }
            return value;
        }
        return "";
    }

    /**
     * Decodes with the platform default charset, which is UTF-8 on Android.
     */
    public static String ConvertToString(byte[] value, int offset, int length) {
        return new String(value, offset, length);
    }

    public static void vibrate(long milliseconds) {
        Vibrator v = (Vibrator) OSEController.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
// Vibrate for milliseconds.
        v.vibrate(milliseconds);
    }

    /**
     * Plays the device's default notification sound. Any failure, including getRingtone returning
     * null, is swallowed, so the caller never sees an exception.
     */
    public static void beep() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(OSEController.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
        }

    }

    /**
     * Plays a short beep tone at volume 100, the top of ToneGenerator's 0 to 100 range, on the
     * notification stream. A new ToneGenerator is created on every call.
     */
    public static void beep2() {
        try {
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
        } catch (Exception e) {
        }

    }

    /**
     * Same as beep2, but on a stream type the caller chooses, such as AudioManager.STREAM_MUSIC.
     */
    public static void beepStream(int streamType) {
        try {
            ToneGenerator toneG = new ToneGenerator(streamType, 100);
            toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
        } catch (Exception e) {
        }

    }

    /**
     * Because the same MediaPlayer is reused, calling start() while it is still playing has no
     * effect, so rapid calls do not overlap. If create returned null, the NullPointerException
     * from start() is swallowed and the next call retries creation.
     */
    public static void beep5() {

        if (beep5 == null)
            beep5 = MediaPlayer.create(OSEController.getApplicationContext(), R.raw.beep05);
        try {
            beep5.start();
        } catch (Exception e) {
        }
    }

    /**
     * Same shared-player behavior as beep5, for beep08.
     */
    public static void beep8() {
        if (beep8 == null)
            beep8 = MediaPlayer.create(OSEController.getApplicationContext(), R.raw.beep08);
        try {
            beep8.start();
        } catch (Exception e) {
        }
    }

    /**
     * Creates a fresh player on every call, so overlapping calls can sound at once. If the
     * resource cannot be loaded, create returns null and the resulting exception is swallowed.
     */
    public static void mediaPlayer(int resource) {
        MediaPlayer mediaPlayer = MediaPlayer.create(OSEController.getApplicationContext(), resource);

        try {
            mediaPlayer.start();
        } catch (Exception e) {
        }

    }

    /**
     * prepare() is synchronous, so this method returns only after the source at stringUrl is ready
     * to play. Any setup or playback error is silently dropped.
     */
    public static void mediaPlayerUrl(String stringUrl) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(stringUrl);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {

        }

    }

    /**
     * Writes the STX control byte (0x02) followed by the command in US-ASCII: "X" yields the bytes
     * 0x02 0x58. Characters outside ASCII are encoded as '?'.
     */
    public static void writeSTX(ByteArrayOutputStream baos, String command) throws IOException {
	        /* STX = 0x02 - X = Command */
        baos.write(new byte[]{0x02});
        baos.write(command.getBytes(Charset.forName("US-ASCII")));
        baos.write(new byte[]{});
    }

    /**
     * Writes the command in US-ASCII followed by a carriage return, with no line feed: "OK"
     * becomes 0x4F 0x4B 0x0D.
     */
    public static void writeCR(ByteArrayOutputStream baos, String command) throws IOException {
        baos.write(command.getBytes(Charset.forName("US-ASCII")));
        baos.write(new byte[]{0x0D});
    }

    public static String getFromLocation(Context context, CameraPosition cameraPosition) throws IOException {
        return getFromLocation(context, cameraPosition.target);
    }

    public static String getFromLocation(Context context, LatLng latLng) throws IOException {
        return getFromLocation(context, latLng.latitude, latLng.longitude);
    }

    /**
     * Asks the platform Geocoder for at most one address and formats it as "line, locality,
     * country". An address with no lines leaves the first part empty, giving ", Locality,
     * Country". A missing locality or country prints as "null", because String.format renders null
     * that way. No result yields "". The lookup runs synchronously, and IOException from the
     * Geocoder propagates.
     */
    public static String getFromLocation(Context context, double lat, double lng) throws IOException {
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
        String addressText = "";
        if (addresses != null && !addresses.isEmpty()) {
            Address returnedAddress = addresses.get(0);

            if (returnedAddress.getMaxAddressLineIndex() >= 0) {
                addressText = returnedAddress.getAddressLine(0);
            }
            addressText = String.format("%s, %s, %s", addressText, returnedAddress.getLocality(), returnedAddress.getCountryName());
        }

        return addressText;
    }

    /**
     * Encryption.encrypt takes keySize first, the reverse of this method's parameter order. The
     * resulting ciphertext is logged at info level.
     */
    public static String encrypt(String text, String keySize) {
        Encryption encryption = new Encryption();
        String value = encryption.encrypt(keySize, text);
        if (LOG.isInfoEnabled()) {
            LOG.info(value);
        }
        return value;
    }

    /**
     * Encryption.decrypt also takes keySize as its first argument.
     */
    public static String decrypt(String value, String keySize) {
        Encryption encryption = new Encryption();
        String text = encryption.decrypt(keySize, value);
        // Only the encrypted input is logged, never the decrypted text
        if (LOG.isInfoEnabled()) {
            LOG.info(value);
        }
        return text;
    }

    /**
     * Full quality (100), saved as JPEG through saveImageWithQuality.
     */
    public static void saveImage(Bitmap image, IFileListener cameraResultListener, IFaultListener fault) {
        saveImageWithQuality(image, 100, cameraResultListener, fault);
    }

    /**
     * JPEG is the default format, which makes this identical to saveImageWithQualityJPG.
     */
    public static void saveImageWithQuality(Bitmap image, int quality, IFileListener cameraResultListener, IFaultListener fault) {
        saveImageWithQualityFormat(image, Bitmap.CompressFormat.JPEG, quality, cameraResultListener, fault);
        return;
    }

    public static void saveImageWithQualityPNG(Bitmap image, int quality, IFileListener cameraResultListener, IFaultListener fault) {
        saveImageWithQualityFormat(image, Bitmap.CompressFormat.PNG, quality, cameraResultListener, fault);
    }

    public static void saveImageWithQualityJPG(Bitmap image, int quality, IFileListener cameraResultListener, IFaultListener fault) {
        saveImageWithQualityFormat(image, Bitmap.CompressFormat.JPEG, quality, cameraResultListener, fault);
    }

    /**
     * Compresses the bitmap through BitmapManager, writes the bytes to a capture file named from a
     * fresh correlation, then has CameraHelper store them. Only when saveStorePicture returns true
     * is the file listener told the correlation and its 14-character prefix; otherwise fault
     * receives the error text.
     */
    public static void saveImageWithQualityFormat(Bitmap image, Bitmap.CompressFormat format, int quality, IFileListener cameraResultListener, IFaultListener fault) {
        // A new correlation per call keys both the capture file and the stored picture.
        String correlation = ArquivoManager.criarControleFoto();
        String descricao = null;
        boolean isSuccess = false;
        // Without a success listener nothing is compressed or written, and fault is not called
        // either; the method only logs and returns.
        if (cameraResultListener == null) {
            if (LOG.isErrorEnabled()) {
                LOG.error("saveStore-cameraResultListener == null");
            }
            return;
        }
        try {
            byte[] bytes = BitmapManager.internalProcessPicture(image, format, quality);
            // Null or empty compression output skips writing. That leaves isSuccess false and
            // descricao null, so fault.handle receives null.
            if (bytes != null && bytes.length > 0) {
                OutputStream stream = null;
                try {
                    stream = OSEController.getApplicationContext().getContentResolver().openOutputStream(Uri.fromFile(DirectoryManager.createCaptureFile(OSEController.getApplicationContext(), correlation, 0)));
                    stream.write(bytes);
                    // Closing here makes the file complete before saveStorePicture runs;
                    // closeStream in the finally block covers the path where write throws.
                    stream.close();
                    // Success depends only on saveStorePicture; writing the capture file alone
                    // does not count.
                    isSuccess = CameraHelper.saveStorePicture(bytes, correlation);
                } catch (IOException e) {
                    if (LOG.isErrorEnabled()) {
                        LOG.error(e.getMessage(), e);
                    }
                    descricao = e.toString();
                } finally {
                    IOHelper.closeStream(stream);
                }
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(e.getMessage(), e);
            }
            descricao = e.toString();
        }
        // The callbacks run in their own try, so an exception thrown by the success listener is
        // routed to fault. This means fault can run after success has already started.
        try {
            if (isSuccess) {
                // The second argument is the correlation's first 14 characters, the part
                // getDateTimeOriginalByCorrelation parses as yyyyMMddHHmmss. A correlation shorter
                // than 14 characters throws StringIndexOutOfBoundsException here, and the catch
                // below sends it to fault.
                cameraResultListener.handle(correlation, correlation.substring(0, 14));
            } else {
                fault.handle(descricao);
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(e.getMessage(), e);
            }
            fault.handle(e.toString());
        }
    }

    /**
     * Parses each string with Double.parseDouble, so blank or malformed input throws
     * NumberFormatException, and a comma decimal such as "-23,5" is rejected.
     */
    public static int calculateDistance(String latO, String lngO, String latD, String lngD) {
        return calculateDistance(Double.parseDouble(latO), Double.parseDouble(lngO), Double.parseDouble(latD), Double.parseDouble(lngD));
    }

    /**
     * Location.distanceTo measures on the WGS84 ellipsoid in meters, and the cast truncates toward
     * zero, so 1234.9 m gives 1234. The empty-provider Location objects serve only to hold
     * coordinates.
     */
    public static int calculateDistance(double latO, double lngO, double latD, double lngD) {
        Location locationO = new Location("");
        locationO.setLatitude(latO);
        locationO.setLongitude(lngO);

        Location locationD = new Location("");
        locationD.setLatitude(latD);
        locationD.setLongitude(lngD);

        return (int) locationO.distanceTo(locationD);
    }

    public static String getStringAssets(String name) throws Exception {
        return Utils.getStringAssets(name);
    }

    public static String getStringFolders(String folder, String name) throws Exception {
        return Utils.getStringFolders(folder, name);
    }

    public static String getStringFolders(String folder) throws Exception {
        return Utils.getStringFolders(folder);
    }

    public static double round(double value, int places) {
        return Utils.round(value, places);
    }

    /**
     * The dialog has a single negative button labelled with alert_dialog_clear. The listener, if
     * not null, runs before the dialog is dismissed. Errors while building or showing the dialog,
     * such as a context that cannot host a window, are logged and not rethrown.
     */
    public static void alert(Context context, String title, String text, final ICancelListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.extend_list_base, null);
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(text)
                    .setNegativeButton(R.string.alert_dialog_clear, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int w) {
                            if (listener != null)
                                listener.handle();
                            dialog.dismiss();
                        }
                    })
                    .create();

            alertDialog.show();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Shows baseAdapter inside the containerList ListView of extend_list_base. The negative button
     * always calls cancelListener, which therefore must not be null. The click handler runs later,
     * outside this method's try, so an adapter item that is not an IItemLine throws
     * ClassCastException at tap time instead of being logged.
     */
    public static void alertLists(Context context, String title, BaseAdapter baseAdapter, final IListListener listener, final ICancelListener cancelListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.extend_list_base, null);
        try {
            final ListView listView = view.findViewById(R.id.containerList);
            listView.setAdapter(baseAdapter);

            // The dialog is built before the item listener is attached so that the listener can
            // capture alertDialog and dismiss it after a selection.
            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(view)
                    .setNegativeButton(R.string.alert_dialog_clear, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int w) {
                            cancelListener.handle();
                            dialog.dismiss();
                        }
                    })
                    .create();

            //Defini o evento de click para o itemList
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    // return the selected item
                    if (position > -1) {
                        IItemLine value = (IItemLine) adapter.getItemAtPosition(position);
                        if (value != null) {
                            listener.handle(adapter, v, position, id);
                            alertDialog.dismiss();
                        }
                    }
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    public static void validateAccess(Context context, final ISuccessListener success, final IFaultListener fault) {
        validateAccess(context, 4, success, fault);
    }

    public static void validateAccess(Context context, int keyAccess, final ISuccessListener success, final IFaultListener fault) {
        Gui.validateAccess(context, keyAccess, success, fault);
    }

    /**
     * Each of these factories returns a new instance per call; nothing is cached or shared.
     */
    public static BarcodeReceiver createBarcodeReceiver() {
        return new BarcodeReceiver();
    }

    public static MultiCameraHelper createMultiCameraHelper() {
        return new MultiCameraHelper();
    }

    public static HashMap<Object, Object> createHashMap() {
        return new HashMap<Object, Object>();
    }

    public static void addScript(ScriptableObject parent, String key, String script) {
        ScriptBuilder.evaluate(parent, key, script);
    }

    public static void executeDumpAll() {
        TerminalCommand.executeDumpAll();
    }

    public static void executeDumpLogcat() {
        TerminalCommand.executeDumpLogcat();
    }

    public static long dateParse(final String s, final String pattern) throws ParseException {
        return DateHelper.dateTimeParser(s, pattern);
    }

    public static String GenerateOneTimePassword(byte[] seed) {
        return new TimeOtpGenerator().GenerateOneTimePassword(TimeOtpGenerator.KEY, seed);
    }

    /**
     * Truncates both dates to local midnight and converts them to seconds. It then adds half a day
     * (43200 s) in the direction of the difference and divides by 86400 with truncation, which
     * rounds to the nearest whole day. This absorbs 23- and 25-hour days around daylight saving
     * changes: +82800 s becomes 126000 / 86400 = 1, and -82800 becomes -1. The same day gives
     * 43200 / 86400 = 0, and the result is positive when date1 is later.
     */
    public static long daysBetween(Date date0, Date date1) {
        final long seconds0 = truncateToDate(date0).getTime() / 1000L;
        final long seconds1 = truncateToDate(date1).getTime() / 1000L;
        final long delta = (seconds1 - seconds0) + ((seconds1 - seconds0) >= 0 ? 43200 : -43200);
        return (delta / 86400L);
    }

    /**
     * A java.sql.Date is returned as the same instance, without changes. Any other Date is cloned
     * so the caller's object stays untouched. The clone's hour, minute and second are then zeroed
     * in the default time zone, and the leftover milliseconds are dropped by the
     * divide-and-multiply.
     */
    public static Date truncateToDate(Date d) {
        if (d instanceof java.sql.Date) {
            return d;
        }
        d = (Date) d.clone();
        d.setHours(0);
        d.setMinutes(0);
        d.setSeconds(0);
        d.setTime((d.getTime() / 1000L) * 1000L);
        return d;
    }

    public static void logoff(final Context context) {
        Gui.logoff(context);
    }

    /**
     * Looks in the assets directory first and falls back to the temp directory. The fallback File
     * is returned even when it does not exist there either, so callers must check exists()
     * themselves.
     */
    public static File fileLocation(String filename) {

        String fileRaw = String.format("%s/%s", DirectoryManager.getAssetsDirectoryPath(OSEController.getApplicationContext()), filename);
        File file = new File(fileRaw);
        if (file.exists() == false) {
            fileRaw = String.format("%s/%s", DirectoryManager.getTempDirectoryPath(OSEController.getApplicationContext()), filename);
            file = new File(fileRaw);
        }

        return file;
    }

    /**
     * pathLocation and uriLocation inherit fileLocation's assets-then-temp lookup, so they can
     * name a file that does not exist.
     */
    public static String pathLocation(String filename) {
        return fileLocation(filename).getPath();
    }

    public static String uriLocation(String filename) {
        return fileLocation(filename).toURI().toString();
    }

    /**
     * When the file is already in the temp directory, the network is skipped and success is
     * reported at once on the caller's thread. Otherwise uri is fetched through HttpHelper, and on
     * a completed response the body is written into the temp directory and the outcome is posted
     * to the main thread.
     */
    public static void downloadFile(final Context context, final String filename, final String uri, final IGenericListener listener) {
        final ContentResolver contentResolver = context.getContentResolver();
        final String filenameRaw = String.format("%s/%s", DirectoryManager.getTempDirectoryPath(context), filename);
        File file = new File(filenameRaw);
        // The reported path comes from pathLocation, which prefers a copy in the assets directory
        // when one exists. It can therefore differ from the temp file just checked.
        if (file.exists()) {
            listener.handle(true, new String[]{pathLocation(filename)});
        } else {
            try {
                HttpHelper.httpGet(uri, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A request failure calls the listener directly on the callback's own
                        // thread, not the main thread, and passes the bare filename instead of a
                        // resolved path.
                        listener.handle(false, new String[]{filename});
                    }

                    @Override
                    public void onResponse(final Call call, final Response response) throws IOException {
                        boolean isSucess = false;
                        OutputStream stream = null;
                        try {
                            // An error status (e.g. 404) saves nothing and reports failure.
                            if (response.code() != 200) {
                                throw new IOException("HTTP " + response.code());
                            }
                            stream = contentResolver.openOutputStream(Uri.fromFile(new File(DirectoryManager.getTempDirectoryPath(context), filename)));
                            stream.write(response.body().bytes());
                            stream.close();
                            isSucess = true;
                        } catch (Exception e) {

                        } finally {
                            IOHelper.closeStream(stream);
                        }
                        // Copied into an effectively final local so the Runnable can capture it.
                        // Posting to the main looper lets the listener touch UI. It receives
                        // pathLocation(filename) even when the write failed.
                        final boolean send = isSucess;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.handle(send, new String[]{pathLocation(filename)});
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // Only errors thrown synchronously by httpGet reach here, and the listener then
                // gets a null array.
                listener.handle(false, null);
            }
        }
    }

    /**
     * The listener runs synchronously after Decompress returns. It gets true with a null array on
     * success, or false with a one-element array holding the exception message.
     */
    public static void unzipFrom(final String filename, final String passwd, IGenericListener listener) {
        try {
            Decompress.unzipFrom(OSEController.getApplicationContext(), filename, null);
            listener.handle(true, null);
        } catch (Exception e) {
            listener.handle(false, new String[]{e.getMessage()});
        }
    }

    public static String getTempDirectoryPath() {
        return DirectoryManager.getTempDirectoryPath(OSEController.getApplicationContext());
    }

    public static String formatDate(long timestamp) {
        return Utils.getFormatDateTime(timestamp, Utils.FORMATDATE_DATE);
    }

    public static String formatDatetime(long timestamp) {
        return Utils.getFormatDateTime(timestamp, Utils.FORMATDATE_DATETIME);
    }

    public static String formatTime(long timestamp) {
        return Utils.getFormatDateTime(timestamp, Utils.FORMATDATE_TIME);
    }

    public static String formatDate(long timestamp, String mask) throws ParseException {
        return DateHelper.dateTimeFormat(timestamp, mask);
    }

    public static NativeObject reflectionBinding(Cursor cursor) {
        return ListBroker.reflectionBinding(cursor);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static DrawableHelper getDrawableHelper() {
        return DrawableHelper.withContext(OSEController.getApplicationContext());
    }

    public static void setHeightOnChildren(ListView listView) {
        UIUtils.setListViewHeightBasedOnChildren(listView);
    }

    /**
     * Supplies fixed arguments to the full overload: provider key "foto_geo_recursivo", 10000 for
     * degrees and 0 for minDistance, with geoFig passed through as geoRec.
     */
    public static void loadLocation(Context context, Boolean geoFig, Endereco endereco, IGeocoderListener geocoderListener) {
        loadLocation(context, "foto_geo_recursivo", 10000, 0, geoFig, endereco, geocoderListener);
    }

    public static void loadLocation(Context context, String provider, int degrees, int minDistance, Boolean geoRec, Endereco endereco, IGeocoderListener geocoderListener) {
        GeoBroker.loadLocation(context, provider, degrees, minDistance, geoRec, endereco, geocoderListener);
    }

    /**
     * These two return flags stored on the controller rather than asking the location service at
     * call time.
     */
    public static boolean isGpsEnabled() {
        return OSEController.getController().isProviderGpsEnabled;
    }

    public static boolean isNetworkEnabled() {
        return OSEController.getController().isProviderNetworkEnabled;
    }

    public static void updateGps() {
        GeoBroker.updateGps(OSEController.getApplicationContext());
    }

    public static boolean isProviderEnabled() {
        return GeoBroker.isProviderEnabled();
    }

    public static void imageOk(final Context context, String title, String text, final DialogInterface.OnClickListener clickYesListener) {
        Gui.imageOk(context, title, text, clickYesListener);
    }

    public static void imageYesOrNo(final Context context, String title, String text, final DialogInterface.OnClickListener clickYesListener, final DialogInterface.OnClickListener clickNoListener) {
        Gui.imageYesOrNo(context, title, text, clickYesListener, clickNoListener);
    }

    public static void imageOtherOrGallery(final Context context, String title, String text, final DialogInterface.OnClickListener clickOtherListener, final DialogInterface.OnClickListener clickGalleryListener, final DialogInterface.OnClickListener clickCancelListener) {
        Gui.imageOtherOrGallery(context, title, text, clickOtherListener, clickGalleryListener, clickCancelListener);
    }

    public static void imageDialog(final Context context, String title, String text, String buttonPositive, String buttonNeutral, String buttonNegative, final DialogInterface.OnClickListener clickYesListener, final DialogInterface.OnClickListener clickNeutralListener, final DialogInterface.OnClickListener clickNoListener) {
        Gui.imageDialog(context, title, text, buttonPositive, buttonNeutral, buttonNegative, clickYesListener, clickNeutralListener, clickNoListener);
    }

    public static long calculateTimeChange() {
        return DateHelper.calculateTimeChange();
    }

    /**
     * Tries readQRCodeEndOfFile with n from 300 to 800 in steps of 100 and stops at the first
     * non-null result. For example, if 300 gives null and 400 finds a code, the 400 result is
     * returned and no later read runs. QRUtil.readQRCode is tried only when all six return null.
     */
    public static String readQRCode(Bitmap bmp) {
        String r1 = QRUtil.readQRCodeEndOfFile(bmp, 300);
        String r2 = r1 == null ? QRUtil.readQRCodeEndOfFile(bmp, 400) : r1;
        String r3 = r2 == null ? QRUtil.readQRCodeEndOfFile(bmp, 500) : r2;
        String r4 = r3 == null ? QRUtil.readQRCodeEndOfFile(bmp, 600) : r3;
        String r5 = r4 == null ? QRUtil.readQRCodeEndOfFile(bmp, 700) : r4;
        String r6 = r5 == null ? QRUtil.readQRCodeEndOfFile(bmp, 800) : r5;
        return r6 == null ? QRUtil.readQRCode(bmp) : r6;
    }

    public static String readQRCodeEndOfFile(Bitmap bmp, int n) {
        return QRUtil.readQRCodeEndOfFile(bmp, n);
    }

    public static void startGpsLogging(int min) {
        GpsLoggingService.startService(OSEController.getApplicationContext(), min);
    }

    /**
     * Stopping does not call the service. It posts RequestStartStop(false) on the default
     * EventBus, so it only has an effect when a registered subscriber handles that event.
     */
    public static void stopGpsLogging() {
        EventBus.getDefault().post(new CommandEvents.RequestStartStop(false));
    }


    /**
     * Limits the Google code scanner to eleven 1D and 2D formats, which leave out QR and PDF417,
     * and turns on auto-zoom. The outcome arrives asynchronously through exactly one of onSuccess,
     * onCancel or onFailure.
     */
    public static void startScanBarcode(Context context, IBarcodeResult iBarcodeResult) {
        GmsBarcodeScanner gmsBarcodeScanner;
        gmsBarcodeScanner = GmsBarcodeScanning.getClient(context, new GmsBarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_CODE_128
                , Barcode.FORMAT_CODE_39
                , Barcode.FORMAT_CODE_93
                , Barcode.FORMAT_CODABAR
                , Barcode.FORMAT_DATA_MATRIX
                , Barcode.FORMAT_EAN_8
                , Barcode.FORMAT_EAN_13
                , Barcode.FORMAT_ITF
                , Barcode.FORMAT_UPC_A
                , Barcode.FORMAT_UPC_E
                , Barcode.FORMAT_AZTEC)
                .enableAutoZoom()
                .build());

        gmsBarcodeScanner.startScan().addOnSuccessListener(barcode -> iBarcodeResult.onSuccess(barcode))
                .addOnCanceledListener(() -> iBarcodeResult.onCancel())
                .addOnFailureListener(e -> iBarcodeResult.onFailure(e));
    }


    /**
     * Same flow as startScanBarcode, but only QR codes are accepted.
     */
    public static void startScanQR(Context context, IBarcodeResult iBarcodeResult) {
        GmsBarcodeScanner gmsBarcodeScanner;
        gmsBarcodeScanner = GmsBarcodeScanning.getClient(context, new GmsBarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .enableAutoZoom()
                .build());

        gmsBarcodeScanner.startScan().addOnSuccessListener(barcode -> iBarcodeResult.onSuccess(barcode))
                .addOnCanceledListener(() -> iBarcodeResult.onCancel())
                .addOnFailureListener(e -> iBarcodeResult.onFailure(e));
    }

    /**
     * Same flow, with every format the scanner supports.
     */
    public static void startScan(Context context, IBarcodeResult iBarcodeResult) {
        GmsBarcodeScanner gmsBarcodeScanner;
        gmsBarcodeScanner = GmsBarcodeScanning.getClient(context, new GmsBarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                .enableAutoZoom()
                .build());

        gmsBarcodeScanner.startScan().addOnSuccessListener(barcode -> iBarcodeResult.onSuccess(barcode))
                .addOnCanceledListener(() -> iBarcodeResult.onCancel())
                .addOnFailureListener(e -> iBarcodeResult.onFailure(e));
    }

    /**
     * A null correlation, or one shorter than 14 characters, returns null. Otherwise the original
     * capture time is read from the capture file for this correlation. If that yields nothing or
     * throws, the first 14 characters are parsed as yyyyMMddHHmmss. An unparseable prefix is
     * logged and null is returned.
     */
    public static Long getDateTimeOriginalByCorrelation(String correlation) {
        if (correlation == null) {
            return null;
        }
        try {
            if (correlation.length() < 14) {
                return null;
            }
        } catch (Exception e) {
            LOG.error(e.toString());
        }

        Long timeChange = null;
        try {
            // createCaptureFile with index 0 gives the same file that saveImageWithQualityFormat
            // wrote for this correlation.
            File file = DirectoryManager.createCaptureFile(OSEController.getApplicationContext(), correlation, 0);
            timeChange = getDateTimeOriginal(file);
        } catch (Exception e) {
            LOG.error(e.toString());
        }
        try {
            if (timeChange == null)
                return dateParse(correlation.substring(0, 14), "yyyyMMddHHmmss");
        } catch (ParseException e) {
            LOG.error(e.toString());
        }
        return timeChange;
    }

    /**
     * Falls back to Utils.getDateTimeOriginalVersionAntigas when the primary reader throws;
     * anything the fallback throws propagates to the caller.
     */
    public static Long getDateTimeOriginal(File file) throws IOException {
        try {
            return Utils.getDateTimeOriginal(file);
        } catch (Exception e) {
            return Utils.getDateTimeOriginalVersionAntigas(file);
        }
    }

    public static boolean isPointInWKT(String wkt, double lat, double lng) throws Exception {
        return OseGeoUtils.isPointInWKT(wkt, lat, lng);
    }

    /**
     * Java callers whose argument has the static type String reach this overload rather than
     * toJson(Object). The text comes back as is, not quoted or escaped by Gson.
     */
    public static String toJson(String json) {
        return json;
    }

}
