/*
 * Gathers the app's preference keys and reads and writes a few typed settings (camera photo
 * options, resolution, login ids, last sync time, package-replace flag) in the default
 * SharedPreferences through a lazily created singleton. Its static builders each make a read-only
 * PreferenceScreen with one titled category, filled with snapshot values taken from OSEController,
 * Identificacao, AsyncCommunication, DirectoryManager and Google Play services when the builder
 * runs. infoPreferences calls every builder and flattens the screens into one list through the
 * findChild overloads. The typed accessors and the camera screen share the same keys, so the
 * screen shows whatever the setters last stored or the getters' defaults.
 */
package br.net.ralredex.api.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;

import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.R;
import br.net.ralredex.api.comm.AsyncCommunication;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.DirectoryManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * The android.preference widgets and GooglePlayServicesUtil used below are deprecated platform and
 * library APIs, so the warning is suppressed for the whole class rather than at each use.
 */
@SuppressWarnings("deprecation")
public final class ControllerPreferences {

    /**
     * Used only by setAppReplace, and only when debug logging is on.
     */
    private static final Logger LOG = Logs.of(ControllerPreferences.class);

    /**
     * Default service interval in milliseconds: 5 * 60000 = 300000, i.e. five minutes;
     * servicePreferences stores it as the string "300000".
     */
    public static final int SERVICE_INTERVALO_DEFAULT = 5 * 60000; // 5min to mils

    /**
     * Each of these constants serves as a SharedPreferences key, a Preference key on the built
     * screens, or both; renaming one changes which stored value an accessor reads and which row a
     * screen shows.
     */
    public static final String STORAGE_TOTAL_FILES = "storage_total_files";
    public static final String STORAGE_INTERNAL_TOTAL = "storage_internal_total";
    public static final String STORAGE_INTERNAL_FREE = "storage_internal_free";
    public static final String STORAGE_EXTERNAL_TOTAL = "storage_external_total";
    public static final String STORAGE_EXTERNAL_FREE = "storage_external_free";
    public static final String STORAGE_LENGTH_FILES = "storage_length_files";
    public static final String STORAGE_DATABASE_PATH = "storage_database_path";

    public static final String CONNECTIVITY_STATE = "connectivity_state";
    public static final String CONNECTIVITY_TYPE = "connectivity_type";
    public static final String CONNECTIVITY_CONNECTED = "connectivity_connected";
    public static final String CONNECTIVITY_AVAILABLE = "connectivity_available";
    public static final String CONNECTIVITY_AIRPLANE = "connectivity_airplane";

    public static final String APPLICATION_VERSION = "application_version";
    public static final String APPLICATION_VERSION_PROTOCOL = "application_version_protocol";
    public static final String APPLICATION_URLBASE = "application_urlbase";
    public static final String APPLICATION_MODELODEVICE = "application_modelodevice";
    public static final String APPLICATION_ENVIARLOG = "application_enviarlog";
    public static final String APPLICATION_SENHARANDOMICA = "application_senharandomica";
    public static final String APPLICATION_ENVIARLOGCAT = "application_enviarlogcat";
    public static final String APPLICATION_PACKAGE_REPLACE = "application_package_replace";

    public static final String SERVICE_LOG_NIVEL = "service_Log_nivel";
    public static final String SERVICE_INICIAR_BOOT = "service_iniciar_boot";
    public static final String SERVICE_INTERVALO = "service_intervalo";
    public static final String SERVICE_INTERVALO_WAKE_LOOK = "service_tempo_espera_wake_look";

    public static final String CAMERA_QUALIDADE_FOTO = "camera_qualidade_foto";
    public static final String CAMERA_TAMANHO_FOTO = "camera_tamanho_foto";
    public static final String CAMERA_TIPO = "camera_tipo";

    public static final String LOCATION_GOOGLE_SERVICES = "location_gms";
    public static final String LOCATION_GOOGLE_SERVICES_CONNECTION_RESULT = "location_gms_connection_result";
    public static final String LOCATION_TEMPO_ENVIO_GPS = "tempo_envio_gps";
    public static final String LOCATION_DISTANCIA_MINIMA_GPS = "location_distancia_minima_gps";
    public static final String LOCATION_TEMPO_LIMITE_USO_GPS = "tempo_limite_uso_gps";

    public static final String LOGIN_EMPRESA = "login_empresa";
    public static final String LOGIN_IDENTIFICADOR = "login_identificador";

    public static final String LAST_SYNC_SUCCESS = "last_sync_success";

    public static final String IDENTIFICACAO_FORCAR_AUTENTICACAO = "identificacao_forcar_autenticacao";

    public static final String NOTIFICACAO_ONLINE_CONECTADO = "notificacao_online_conectado";
    public static final String NOTIFICACAO_ONLINE_ULTIMA_CONEXAO = "notificacao_online_ultima_conexao";
    public static final String NOTIFICACAO_ONLINE_ULTIMA_COMUNICACAO = "notificacao_online_ultima_comunicacao";

    // Camera
    public static final String RESOLUTION_MODE = "fotoappart_resolution_mode";
    public static final String RESOLUTION_WIDTH = "fotoappart_resolution_width";
    public static final String RESOLUTION_HEIGHT = "fotoappart_resolution_height";

    public static final String PHOTO_WITH_TIMESTAMP = "fotoappart_timestamp";
    public static final String PHOTO_WITH_GEOLOCATION = "fotoappart_geolocation";
    public static final String PHOTO_WITH_GEOCODER = "fotoappart_geocoder";
    public static final String FLASH_MODE = "fotoappart_flash_mode";
    public static final String LENS_POSITION_MODE = "fotoappart_lens_position";

    /**
     * Names shown for the Google Play services availability code: locationPreferences uses the
     * code directly as an index, so entry i must be the name of code i, and the twelve entries
     * cover codes 0 through 11.
     */
    public static final String[] GOOGLE_CONNECTION_RESULT = {
            "SUCCESS",
            "SERVICE_MISSING",
            "SERVICE_VERSION_UPDATE_REQUIRED",
            "SERVICE_DISABLED",
            "SIGN_IN_REQUIRED",
            "INVALID_ACCOUNT",
            "RESOLUTION_REQUIRED",
            "NETWORK_ERROR",
            "INTERNAL_ERROR",
            "SERVICE_INVALID",
            "DEVELOPER_ERROR",
            "LICENSE_CHECK_FAILED",
    };

    /**
     * Created on the first getInstance call and kept for the process; every instance method goes
     * through it.
     */
    private static ControllerPreferences instance;

    /**
     * Lazy creation binds prefs to the default SharedPreferences of OSEController's application
     * context, so that context must be available before the first call; later calls return the
     * same object with the same prefs.
     */
    public static ControllerPreferences getInstance() {
        if (instance == null) {
            instance = new ControllerPreferences();
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(OSEController.getApplicationContext());
        }
        return instance;
    }

    /**
     * Set only inside getInstance right after construction; any instance method called on an
     * object not made there would hit a null prefs.
     */
    private SharedPreferences prefs;

    /**
     * Returns false until setPhotoWithTimestamp has stored a value; the two geolocation and
     * geocoder flags below follow the same pattern.
     */
    public boolean getPhotoWithTimestamp() {
        return this.prefs.getBoolean(PHOTO_WITH_TIMESTAMP, false);
    }

    /**
     * Setters use apply(), which updates the in-memory SharedPreferences at once and writes to
     * disk in the background, so a getter called right after sees the new value.
     */
    public void setPhotoWithTimestamp(final boolean enable) {
        this.prefs.edit().putBoolean(PHOTO_WITH_TIMESTAMP, enable).apply();
    }

    public boolean getPhotoWithGeolocation() {
        return this.prefs.getBoolean(PHOTO_WITH_GEOLOCATION, false);
    }

    public void setPhotoWithGeolocation(final boolean enable) {
        this.prefs.edit().putBoolean(PHOTO_WITH_GEOLOCATION, enable).apply();
    }

    public boolean getPhotoWithGeocoder() {
        return this.prefs.getBoolean(PHOTO_WITH_GEOCODER, false);
    }

    public void setPhotoWithGeocoder(final boolean enable) {
        this.prefs.edit().putBoolean(PHOTO_WITH_GEOCODER, enable).apply();
    }

    /**
     * Stored as a plain int with default 0; this class gives the numbers no meaning, so callers
     * must agree on them.
     */
    public int getFlashMode() {
        return this.prefs.getInt(FLASH_MODE, 0);
    }

    public void setFlashMode(final int flashMode) {
        this.prefs.edit().putInt(FLASH_MODE, flashMode).apply();
    }

    /**
     * Stored under LENS_POSITION_MODE as a boolean: true selects the front camera, false (the
     * default) the other one.
     */
    public boolean getCameraFront() {
        return this.prefs.getBoolean(LENS_POSITION_MODE, false);
    }

    public void setCameraFront(final boolean isFront) {
        this.prefs.edit().putBoolean(LENS_POSITION_MODE, isFront).apply();
    }

    /**
     * Takes a long so any time value the caller chooses can be stored; getLastSyncSuccess returns
     * 0 when nothing was ever stored.
     */
    public void setLastSyncSuccess(final long lastSync) {
        this.prefs.edit().putLong(LAST_SYNC_SUCCESS, lastSync).apply();
    }

    /**
     * Company and identifier are both ints defaulting to 0, so a 0 read back cannot be told apart
     * from "never set".
     */
    public void setEmpresa(final int empresa) {
        this.prefs.edit().putInt(LOGIN_EMPRESA, empresa).apply();
    }

    public int getEmpresa() {
        return this.prefs.getInt(LOGIN_EMPRESA, 0);
    }

    public void setIdentificador(final int identificador) {
        this.prefs.edit().putInt(LOGIN_IDENTIFICADOR, identificador).apply();
    }

    public int getIdentificador() {
        return this.prefs.getInt(LOGIN_IDENTIFICADOR, 0);
    }

    public void setResolutionMode(final int resolutionMode) {
        this.prefs.edit().putInt(RESOLUTION_MODE, resolutionMode).apply();
    }

    /**
     * Default resolution mode is 2 when unset; cameraPreferences shows this same value.
     */
    public int getResolutionMode() {
        return this.prefs.getInt(RESOLUTION_MODE, 2);
    }

    public void setResolutionWidth(final int width) {
        this.prefs.edit().putInt(RESOLUTION_WIDTH, width).apply();
    }

    public int getResolutionWidth() {
        // Default width 1280 and default height 960 give a 4:3 frame (1280 / 960 = 4 / 3) when
        // neither value was saved.
        return this.prefs.getInt(RESOLUTION_WIDTH, 1280);
    }

    public void setResolutionHeight(final int height) {
        this.prefs.edit().putInt(RESOLUTION_HEIGHT, height).apply();
    }

    public int getResolutionHeight() {
        return this.prefs.getInt(RESOLUTION_HEIGHT, 960);
    }

    /**
     * The isDebugEnabled check skips building the message when debug is off; the flag is stored
     * either way.
     */
    public void setAppReplace(boolean enable) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(enable ? "setAppReplace(true);" : "setAppReplace(false);");
        }
        this.prefs.edit().putBoolean(APPLICATION_PACKAGE_REPLACE, enable).apply();
    }

    public boolean getAppReplace() {
        return this.prefs.getBoolean(APPLICATION_PACKAGE_REPLACE, false);
    }

    /**
     * Returns 0 when no successful sync was recorded.
     */
    public long getLastSyncSuccess() {
        return this.prefs.getLong(LAST_SYNC_SUCCESS, 0);
    }


    /**
     * Builds a connectivity snapshot: state, type name, connected and available flags from the
     * active network (or the fallback), plus airplane mode from the controller; nothing here
     * updates later.
     */
    public static PreferenceScreen connectivityPreferences(PreferenceManager pm, Context context) {
        final ConnectivityManager cm = OSEController.getController().getConnectivityManager();
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni == null) {
            // This falls back to the mobile network's info when no network is active; a device
            // without a mobile radio has none, shown as disconnected.
            ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }

        PreferenceScreen root = pm.createPreferenceScreen(context);

        CheckBoxPreference checkbox;
        PreferenceCategory category = new PreferenceCategory(context);

        category.setTitle(R.string.preference_connectivity_root);

        root.addPreference(category);

        Preference item = new Preference(context);

        item.setKey(CONNECTIVITY_STATE);
        item.setTitle(R.string.preference_connectivity_state_title);
        // With no network info at all the state reads as DISCONNECTED instead of being left blank.
        item.setSummary(ni != null ? ni.getState().toString() : NetworkInfo.State.DISCONNECTED.toString());
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(CONNECTIVITY_TYPE);
        item.setTitle(R.string.preference_connectivity_type_title);
        // A null summary leaves the type row empty when no network info exists.
        item.setSummary(ni != null ? ni.getTypeName() : null);
        category.addPreference(item);

        checkbox = new CheckBoxPreference(context);
        checkbox.setKey(CONNECTIVITY_CONNECTED);
        checkbox.setTitle(R.string.preference_connectivity_connected_title);
        // Both flags are false whenever ni is null, because of the short-circuit &&.
        checkbox.setChecked(ni != null && ni.isConnected());
        category.addPreference(checkbox);

        checkbox = new CheckBoxPreference(context);
        checkbox.setKey(CONNECTIVITY_AVAILABLE);
        checkbox.setTitle(R.string.preference_connectivity_available_title);
        checkbox.setChecked(ni != null && ni.isAvailable());
        category.addPreference(checkbox);

        checkbox = new CheckBoxPreference(context);
        checkbox.setKey(CONNECTIVITY_AIRPLANE);
        checkbox.setTitle(R.string.preference_connectivity_airplane_title);
        // Airplane mode comes from OSEController, not from the NetworkInfo, so it is filled even
        // when ni is null.
        checkbox.setChecked(OSEController.getController().getAirplaneMode());
        category.addPreference(checkbox);

        return root;
    }

    /**
     * Shows version, protocol version, URL base, device model, log level and the two log-sending
     * flags, all read from OSEController at build time; the checkboxes start from the controller's
     * fields, not from stored values.
     */
    public static PreferenceScreen applicationPreferences(PreferenceManager pm, Context context) {
        PreferenceScreen root = pm.createPreferenceScreen(context);
        PreferenceCategory category = new PreferenceCategory(context);

        category.setTitle(R.string.preference_application_root);

        root.addPreference(category);

        Preference item;
        CheckBoxPreference checkbox;

        item = new Preference(context);
        item.setKey(APPLICATION_VERSION);
        item.setTitle(R.string.preference_application_version_title);
        item.setSummary(OSEController.getController().oseApi.getSoftwareVersion());
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(APPLICATION_VERSION_PROTOCOL);
        item.setTitle(R.string.preference_application_version_protocol_title);
        // The protocol version is a byte, shown as its decimal text, e.g. 3 becomes "3".
        item.setSummary(Byte.toString(OSEController.getController().oseApi.getVersaoProtocolo()));
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(APPLICATION_URLBASE);
        item.setTitle(R.string.preference_application_urlbase_title);
        item.setSummary(OSEController.getController().oseApi.obterUrlBase());
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(APPLICATION_MODELODEVICE);
        item.setTitle(R.string.preference_application_modelodevice_title);
        item.setSummary(OSEController.getController().oseApi.getModeloDevice());
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(SERVICE_LOG_NIVEL);
        item.setTitle(R.string.preference_service_log_nivel_title);
        // The log level is an int field shown as its decimal text.
        item.setSummary(Integer.toString(OSEController.getController().logLevel));
        category.addPreference(item);

        checkbox = new CheckBoxPreference(context);
        checkbox.setKey(APPLICATION_ENVIARLOG);
        checkbox.setTitle(R.string.preference_application_enviarlog_title);
        checkbox.setSummary(R.string.preference_application_enviarlog_summary);
        checkbox.setChecked(OSEController.getController().enviarlog);
        category.addPreference(checkbox);

        checkbox = new CheckBoxPreference(context);
        checkbox.setKey(APPLICATION_ENVIARLOGCAT);
        checkbox.setTitle(R.string.preference_application_enviarlogcat_title);
        checkbox.setSummary(R.string.preference_application_enviarlogcat_title);
        checkbox.setChecked(OSEController.getController().enviarLogcat);
        category.addPreference(checkbox);

        // Only admin users get the extra row.
        if (Identificacao.admin) {
            // A number derived from the current time in milliseconds: characters 2 to 5 of its
            // decimal text become the summary, e.g. "1234567890123" gives "3456"; the text always
            // has more than six digits, so substring(2, 6) does not run past its end.
            String rand = Long.toString(System.currentTimeMillis());

            item = new Preference(context);
            item.setKey(APPLICATION_SENHARANDOMICA);
            item.setTitle(R.string.preference_application_senharandomica_title);
            item.setSummary(rand.substring(2, 6));
            category.addPreference(item);
        }

        return root;
    }

    /**
     * The boot checkbox is forced checked each time the screen is built, and the interval field
     * accepts only digits.
     */
    public static PreferenceScreen servicePreferences(PreferenceManager pm, Context context) {
        PreferenceScreen root = pm.createPreferenceScreen(context);
        PreferenceCategory category = new PreferenceCategory(context);

        category.setTitle(R.string.preference_service_root);
        root.addPreference(category);

        CheckBoxPreference checkbox;
        EditTextPreference edittext;

        checkbox = new CheckBoxPreference(context);
        checkbox.setKey(SERVICE_INICIAR_BOOT);
        checkbox.setTitle(R.string.preference_service_iniciar_boot_title);
        checkbox.setChecked(true);
        category.addPreference(checkbox);

        edittext = new EditTextPreference(context);
        edittext.setKey(SERVICE_INTERVALO);
        edittext.setDialogTitle(R.string.preference_service_intervalo_title);
        edittext.setTitle(R.string.preference_service_intervalo_title);
        edittext.setSummary(R.string.preference_service_intervalo_summary);
        edittext.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // EditTextPreference keeps its value as a String, so the default is the text "300000", and
        // any reader of SERVICE_INTERVALO has to parse it into a number.
        edittext.setDefaultValue(Integer.toString(SERVICE_INTERVALO_DEFAULT));
        category.addPreference(edittext);

        return root;
    }

    /**
     * Shows the identity held in Identificacao's static fields; most rows use literal keys not
     * declared as constants.
     */
    public static PreferenceScreen identificacaoPreferences(PreferenceManager pm, Context context) {

        PreferenceScreen root = pm.createPreferenceScreen(context);
        PreferenceCategory category = new PreferenceCategory(context);

        category.setTitle(R.string.preference_identificacao_root);

        root.addPreference(category);

        Preference item;
        CheckBoxPreference checkbox;

        item = new Preference(context);
        item.setKey("identificacao_nome");
        item.setTitle(R.string.preference_identificacao_nome_title);
        item.setSummary(Identificacao.nome);
        category.addPreference(item);

        // usuario is split on "-" into company and identifier, e.g. "12-345" gives "12" and "345";
        // the value must hold at least one hyphen, since arr[1] is read below.
        String[] arr = Identificacao.usuario.split("-");

        item = new Preference(context);
        item.setKey("identificacao_empresa");
        item.setTitle(R.string.preference_identificacao_empresa_title);
        item.setSummary(arr[0]);
        category.addPreference(item);

        item = new Preference(context);
        item.setKey("identificacao_identificador");
        item.setTitle(R.string.preference_identificacao_identificador_title);
        item.setSummary(arr[1]);
        category.addPreference(item);

        item = new Preference(context);
        item.setKey("identificacao_sessao");
        item.setTitle(R.string.preference_identificacao_sessao_title);
        item.setSummary(Integer.toString(Identificacao.sessao));
        category.addPreference(item);

        item = new Preference(context);
        item.setKey("identificacao_dispositivo");
        item.setTitle(R.string.preference_identificacao_dispositivo_title);
        item.setSummary(Identificacao.serial);
        category.addPreference(item);


        item = new Preference(context);
        item.setKey("identificacao_licenca");
        item.setTitle(R.string.preference_identificacao_licenca_title);
        item.setSummary(Identificacao.licenca);
        category.addPreference(item);

        checkbox = new CheckBoxPreference(context);
        checkbox.setKey("identificacao_admin");
        checkbox.setTitle(R.string.preference_identificacao_admin_title);
        // The admin checkbox mirrors Identificacao.admin, the same flag that decides whether
        // applicationPreferences adds its extra row.
        checkbox.setChecked(Identificacao.admin);
        category.addPreference(checkbox);

        checkbox = new CheckBoxPreference(context);
        // No checked state is set here, so the checkbox starts from whatever its persistence gives
        // for this key.
        checkbox.setKey(IDENTIFICACAO_FORCAR_AUTENTICACAO);
        checkbox.setTitle(R.string.preference_identificacao_forcar_autenticacao_title);
        category.addPreference(checkbox);

        item = new Preference(context);
        item.setKey("identificacao_aplicativo_home");
        item.setTitle(R.string.preference_identificacao_aplicativo_home);
        // aplicativoHome is a long, shown as its decimal text.
        item.setSummary(Long.toString(OSEController.getController().aplicativoHome));
        category.addPreference(item);

        return root;
    }

    /**
     * Shows GPS send time and minimum distance from the controller, then asks Google Play services
     * for its availability code once and uses it for both the checkbox and the result name.
     */
    public static PreferenceScreen locationPreferences(PreferenceManager pm, Context context) {
        PreferenceScreen root = pm.createPreferenceScreen(context);
        PreferenceCategory category = new PreferenceCategory(context);

        category.setTitle(R.string.preference_location_root);

        root.addPreference(category);

        Preference item;

        item = new Preference(context);
        item.setKey(LOCATION_TEMPO_ENVIO_GPS);
        item.setTitle(R.string.preference_location_tempo_envio_gps_title);
        item.setSummary(Integer.toString(OSEController.getController().tempoEnvioGPS));
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(LOCATION_DISTANCIA_MINIMA_GPS);
        item.setTitle(R.string.preference_location_distancia_minima_gps_title);
        item.setSummary(Integer.toString(OSEController.getController().distanciaMinimaGps));
        category.addPreference(item);

        CheckBoxPreference checkbox;

        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(OSEController.getApplicationContext());

        // Only SERVICE_MISSING counts as missing; any other code, including a disabled or outdated
        // service, still leaves the checkbox checked.
        boolean missing = (availability == ConnectionResult.SERVICE_MISSING);

        checkbox = new CheckBoxPreference(context);
        checkbox.setKey(LOCATION_GOOGLE_SERVICES);
        checkbox.setTitle(R.string.preference_location_google_services_title);
        checkbox.setChecked(!missing);
        category.addPreference(checkbox);

        item = new Preference(context);
        item.setKey(LOCATION_GOOGLE_SERVICES_CONNECTION_RESULT);
        item.setTitle(R.string.preference_location_google_services_connection_result_title);
        // The code is used as an index into GOOGLE_CONNECTION_RESULT, e.g. SERVICE_MISSING shows
        // "SERVICE_MISSING" when the codes line up with the array positions.
        item.setSummary(GOOGLE_CONNECTION_RESULT[availability]);
        category.addPreference(item);

        return root;
    }

    /**
     * Mixes controller fields (quality, size, capture type) with the stored resolution mode, width
     * and height read through the singleton, so unset values show the getters' defaults 2, 1280
     * and 960.
     */
    public static PreferenceScreen cameraPreferences(PreferenceManager pm, Context context) {
        PreferenceScreen root = pm.createPreferenceScreen(context);
        PreferenceCategory category = new PreferenceCategory(context);

        category.setTitle(R.string.preference_camera_root);

        root.addPreference(category);

        Preference item;

        item = new Preference(context);
        item.setKey(CAMERA_QUALIDADE_FOTO);
        item.setTitle(R.string.preference_camera_qualidade_foto_title);
        item.setSummary(String.format("%s", OSEController.getController().qualidadeFoto));
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(CAMERA_TAMANHO_FOTO);
        item.setTitle(R.string.preference_camera_tamanho_foto_title);
        // The photo size is shown with a "bytes" suffix, e.g. a value of 500000 reads "500000
        // bytes".
        item.setSummary(String.format("%s bytes", OSEController.getController().tamanhoParaFoto));
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(CAMERA_TIPO);
        item.setTitle(R.string.preference_camera_tipo_title);
        item.setSummary(Integer.toString(OSEController.getController().actionImageCapture));
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(RESOLUTION_MODE);
        item.setTitle(R.string.preference_camera_resolution_mode);
        item.setSummary(Integer.toString(getInstance().getResolutionMode()));
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(RESOLUTION_WIDTH);
        item.setTitle(R.string.preference_camera_resolution_width);
        item.setSummary(Integer.toString(getInstance().getResolutionWidth()));
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(RESOLUTION_HEIGHT);
        item.setTitle(R.string.preference_camera_resolution_height);
        item.setSummary(Integer.toString(getInstance().getResolutionHeight()));
        category.addPreference(item);

        return root;
    }

    /**
     * Builds all eight screens first, then flattens them in a fixed order (connectivity,
     * application, identification, service, location, camera, storage, online notification); that
     * call order is the order of the returned list.
     */
    public static List<Preference> infoPreferences(PreferenceManager pm, Context context) {
        List<Preference> arr = new ArrayList<>();

        PreferenceScreen connectivity = connectivityPreferences(pm, context);

        PreferenceScreen application = applicationPreferences(pm, context);

        PreferenceScreen identificacao = identificacaoPreferences(pm, context);

        PreferenceScreen service = servicePreferences(pm, context);

        PreferenceScreen location = locationPreferences(pm, context);

        PreferenceScreen camera = cameraPreferences(pm, context);

        PreferenceScreen storage = storagePreferences(pm, context);

        PreferenceScreen notificacaoOnline = notificacaoOnlinePreferences(pm, context);

        findChild(arr, connectivity);
        findChild(arr, application);
        findChild(arr, identificacao);
        findChild(arr, service);
        findChild(arr, location);
        findChild(arr, camera);
        findChild(arr, storage);
        findChild(arr, notificacaoOnline);

        return arr;
    }

    /**
     * Walks a screen depth-first and appends every child, adding a category before its own
     * children; a screen holding one category of five items yields six entries. Only
     * PreferenceCategory children are walked into.
     */
    public static void findChild(List<Preference> list, PreferenceScreen root) {
        int max = root.getPreferenceCount();

        for (int i = 0; i < max; ++i) {
            Preference item = root.getPreference(i);

            list.add(item);

            if (item instanceof PreferenceCategory) {
                findChild(list, (PreferenceCategory) item);
            }
        }
    }

    /**
     * Same walk as the PreferenceScreen overload, for categories nested at any depth; an empty
     * category adds nothing beyond itself.
     */
    public static void findChild(List<Preference> list, PreferenceCategory root) {
        int max = root.getPreferenceCount();

        for (int i = 0; i < max; ++i) {
            Preference item = root.getPreference(i);

            list.add(item);

            if (item instanceof PreferenceCategory) {
                findChild(list, (PreferenceCategory) item);
            }
        }
    }

    /**
     * Shows the WebSocket state of the controller's AsyncCommunication: a null webSocket counts as
     * disconnected, and each missing timestamp gets a fixed Portuguese text instead of a date.
     */
    public static PreferenceScreen notificacaoOnlinePreferences(PreferenceManager pm, Context context) {
        AsyncCommunication asc = OSEController.getController().getAsyncCommunication();

        PreferenceScreen root = pm.createPreferenceScreen(context);
        PreferenceCategory category = new PreferenceCategory(context);

        category.setTitle(R.string.preference_notificacao_online_root);

        root.addPreference(category);

        Preference item;

        item = new Preference(context);
        item.setKey(NOTIFICACAO_ONLINE_CONECTADO);
        item.setTitle(R.string.preference_notificacao_online_conectado);
        item.setSummary(asc.webSocket == null ? "Desconectado" : "Conectado");
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(NOTIFICACAO_ONLINE_ULTIMA_CONEXAO);
        item.setTitle(R.string.preference_notificacao_online_ultima_conexao);
        // One formatter with pattern yyyy-MM-dd HH:mm:ss and the device's default locale and time
        // zone serves both timestamp rows.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        item.setSummary(asc.ultimaConexaoWebSocket == null ? "Sem conexão"
                : fmt.format(asc.ultimaConexaoWebSocket.getTime()));
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(NOTIFICACAO_ONLINE_ULTIMA_COMUNICACAO);
        item.setTitle(R.string.preference_notificacao_online_ultima_comunicacao);
        item.setSummary(asc.ultimaComunicacaoWebSocket == null ? "Sem comunicação"
                : fmt.format(asc.ultimaComunicacaoWebSocket.getTime()));
        category.addPreference(item);

        return root;
    }

    /**
     * Every summary is a preformatted string taken from DirectoryManager when the screen is built,
     * covering internal and external space, file count, cache folder size and the database path.
     */
    public static PreferenceScreen storagePreferences(PreferenceManager pm, Context context) {
        PreferenceScreen root = pm.createPreferenceScreen(context);
        PreferenceCategory category = new PreferenceCategory(context);


        category.setTitle(R.string.preference_storage_root);

        root.addPreference(category);

        Preference item;

        item = new Preference(context);
        item.setKey(STORAGE_INTERNAL_TOTAL);
        item.setTitle(R.string.preference_storage_internal_total);
        item.setSummary(DirectoryManager.getTotalSpaceInternalFormat());
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(STORAGE_INTERNAL_FREE);
        item.setTitle(R.string.preference_storage_internal_free);
        item.setSummary(DirectoryManager.getFreeSpaceInternalFormat());
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(STORAGE_EXTERNAL_TOTAL);
        item.setTitle(R.string.preference_storage_external_total);
        item.setSummary(DirectoryManager.getTotalSpaceExternalFormat());
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(STORAGE_EXTERNAL_FREE);
        item.setTitle(R.string.preference_storage_external_free);
        item.setSummary(DirectoryManager.getFreeSpaceExternalFormat());
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(STORAGE_TOTAL_FILES);
        item.setTitle(R.string.preference_storage_total_files);
        item.setSummary(DirectoryManager.getTotalFilesFormat());
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(STORAGE_LENGTH_FILES);
        item.setTitle(R.string.preference_storage_length_files);
        item.setSummary(DirectoryManager.getTotalSpaceFolderCacheFormat());
        category.addPreference(item);

        item = new Preference(context);
        item.setKey(STORAGE_DATABASE_PATH);
        item.setTitle(R.string.preference_storage_length_files);
        item.setSummary(DirectoryManager.getPathDatabase());
        category.addPreference(item);

        return root;

    }

}
