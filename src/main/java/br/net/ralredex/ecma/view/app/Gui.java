/*
 * Static helpers for the app's user interface: modal dialogs built with AlertDialog.Builder,
 * alarm-stream beeps, SMS sending, a numeric access check, image and search dialogs, and gallery
 * pickers. Every dialog here is made non-cancelable, so it closes only through one of its buttons
 * or, for the search dialog, an item click. The two switch-user dialogs stop OSEService and call
 * Identificacao.logout before they start the main screen. The image and search dialogs cast the
 * given Context to Activity to read the display size, so they need an Activity context. The
 * gallery pickers only start a chooser, and the picked image comes back through the Activity's
 * onActivityResult.
 */
package br.net.ralredex.ecma.view.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.media.CameraHelper;
import br.net.ralredex.api.services.OSEService;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.images.DrawableHelper;
import br.net.ralredex.ecma.view.interfaces.IFaultListener;
import br.net.ralredex.ecma.view.interfaces.ISuccessListener;
import br.net.ralredex.ecma.view.util.ImageUtils;
import br.net.ralredex.ecma.view.util.LayoutBuilder;

import java.util.Date;
import java.util.Timer;

import org.slf4j.Logger;

public class Gui {
    private final static Logger LOG = Logs.of(Gui.class);

    public static Timer timer;

    /**
     * Toca o tom de alerta (tom 28) no fluxo de alarme.
     */
    public static void playSoundAlert() {
        // Each call creates a new ToneGenerator at maximum volume on the alarm stream and starts
        // TONE_PROP_BEEP2 on it. The alarm stream's volume is set apart from the media volume.
        new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP2);
    }

    /**
     * Toca o tom de notificação (tom 24) no fluxo de alarme.
     */
    public static void playSoundNotification() {
        // Plays the same tone as playSoundNewOS, so changing one of these sounds means editing
        // that method alone.
        new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    /**
     * Toca o tom de nova OS (tom 24) no fluxo de alarme.
     */
    public static void playSoundNewOS() {
        new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP);
    }
    /**
     * Sair do sistema
     *
     * @param context
     */
    public static void messageOkBox(final Context context) {
        // On Sim, the background service is stopped and the session is cleared before the main
        // screen is started. The action is given without setPackage, unlike trocarAgente.
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.question)
                .setTitle(R.string.title_config_trocar_usuario)
                .setMessage(R.string.title_config_trocar_usuario_descricao)
                .setCancelable(false)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        OSEService.stopService(context.getApplicationContext());
                        Identificacao.logout(context.getApplicationContext());
                        Intent intent = new Intent("br.net.ralredex.ecma.MAIN");
                        intent.putExtra("SPLASH", false);
                        // CLEAR_TOP finishes any activities above an existing main activity in the
                        // task, and SPLASH=false is passed along to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    /**
     * Information dialog with one Ok button that only closes it; no callback reaches the caller.
     */
    public static void messageInfoShow(Context context, String title, String info) {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.info)
                .setTitle(title)
                .setMessage(info)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    /**
     * Same as messageInfoShow except for the exit icon.
     */
    public static void messageErroShow(Context context, String title, String info) {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.exit)
                .setTitle(title)
                .setMessage(info)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    /**
     * The caller supplies the Sim and Não handlers. A null listener still shows its button, and a
     * click on it just closes the dialog.
     */
    public static void messageErroShow(Context context, String title, String info,
                                       DialogInterface.OnClickListener positive,
                                       DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.exit)
                .setTitle(title)
                .setMessage(info)
                .setCancelable(false)
                .setPositiveButton("Sim", positive)
                .setNegativeButton("Não", negative)
                .create().show();
    }

    /**
     * Sim ou Não
     *
     * @param context
     * @param title
     * @param info
     * @param positive
     * @param negative
     */
    public static void yesOrNo(Context context, String title, String info,
                               DialogInterface.OnClickListener positive,
                               DialogInterface.OnClickListener negative) {
        // Same as the two-listener messageErroShow except for the help icon.
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_help_black_24dp)
                .setTitle(title)
                .setMessage(info)
                .setCancelable(false)
                .setPositiveButton("Sim", positive)
                .setNegativeButton("Não", negative)
                .create().show();
    }

    public static void trocarAgente(final Context context) {
        // The help icon is tinted with textColorPrimary before it is set on the dialog.
        Drawable drawable = DrawableHelper.withContext(context)
                .withDrawable(R.drawable.ic_help_black_36dp)
                .withColor(R.color.textColorPrimary)
                .tint()
                .get();

        new AlertDialog.Builder(context)
                .setIcon(drawable)
                .setTitle(R.string.title_config_trocar_usuario)
                .setMessage(R.string.title_config_trocar_usuario_descricao)
                .setCancelable(false)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        OSEService.stopService(context.getApplicationContext());
                        Identificacao.logout(context.getApplicationContext());
                        Intent intent = new Intent(Constantes.INTENT_ACTION_MAIN);
                        // setPackage limits resolution of the action to this app's own package, so
                        // no other app that declares the same action can be started.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("SPLASH", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    /**
     * Send message
     *
     * @param destination
     * @param message
     */
    public static void sendTextMessage(String destination, String message) {
        // Sends the message as one SMS through the default SmsManager. The null service-center
        // address uses the default one, and the null pending intents mean the caller gets no sent
        // or delivery callback. Text is not split into parts here.
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(destination, null, message, null, null);
    }

    /**
     * Validar acesso com senha
     */
    public static void validateAccess(final Context context,
                                      final ISuccessListener successListener,
                                      final IFaultListener faultListener) {
        // Uses a four-digit code.
        validateAccess(context, 4, successListener, faultListener);
    }

    /**
     * Shows a numeric password prompt whose expected code, STR_CONFIRM digits long, comes from the
     * clock at the moment the dialog is built. Confirmar calls successListener on a match and
     * faultListener on a mismatch, and Sair always calls faultListener. An exception while
     * building or showing the dialog goes to faultListener with the exception text.
     */
    public static void validateAccess(final Context context,
                                      final int STR_CONFIRM,
                                      final ISuccessListener successListener,
                                      final IFaultListener faultListener) {

        try {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Captured once, so the expected code stays fixed while the dialog is open. Example: s
            // = "9876543210123" with STR_CONFIRM 4 gives substring(2, 6) = "7654".
            final String s = Long.toString(System.currentTimeMillis());
            TextView lblCodeshow = new TextView(context);
            lblCodeshow.setText("Senha.:");
            final EditText inputCodeshow = new EditText(context);
            inputCodeshow.setLayoutParams(lp);
            // Number keypad with the digits masked as they are typed.
            inputCodeshow.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            inputCodeshow.setTransformationMethod(PasswordTransformationMethod.getInstance());
            inputCodeshow.setText("");

            // The prompt is followed by the current date and time, to the second.
            String msg = String.format("%s\n%s", "Informar senha de acesso!", DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date()));

            LinearLayout layout = new LinearLayout(context);
            layout.setBackgroundColor(Color.WHITE);
            layout.setLayoutParams(lp);
            layout.addView(lblCodeshow);
            layout.addView(inputCodeshow);

            new AlertDialog.Builder(context)
                    .setTitle("Informação")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(msg)
                    .setView(layout)
                    .setCancelable(false)
                    .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                String i1 = inputCodeshow.getText().toString();
                                // Empty input calls neither listener, and the builder's button
                                // still closes the dialog.
                                if (i1.isEmpty()) return;
                                // A senha são os dígitos do instante de abertura do diálogo a partir da posição 2
                                if (Integer.parseInt(i1) == Integer.parseInt(s.substring(2, STR_CONFIRM + 2))) {
                                    successListener.handle();
                                    dialog.cancel();
                                } else {
                                    faultListener.handle(null);
                                    dialog.cancel();
                                }
                            } catch (Exception e2) {
                            }
                        }
                    })
                    .setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Leaving the prompt is reported the same way as a wrong code, with a
                            // null argument.
                            faultListener.handle(null);
                            dialog.cancel();
                        }
                    }).create().show();
        } catch (final Exception e) {
            // Reached only by errors while building or showing the dialog; errors raised in the
            // click handler stay inside that handler.
            faultListener.handle(e.toString());
        }
    }

    public static void logoff(Context context) {
        // Delegates to Utils.logoff with the same context.
        Utils.logoff(context);
    }

    /**
     * Image preview with a single OK button; the negative and neutral listeners are null, so
     * imageDialog leaves those buttons out.
     */
    public static void imageOk(Context context, String imagePath,
                               final String title,
                               final DialogInterface.OnClickListener positive) {
        imageDialog(context, imagePath, title,
                context.getString(R.string.alert_dialog_ok),
                null, null,
                positive, null, null);
    }

    /**
     * Yes/No preview with no neutral button.
     */
    public static void imageYesOrNo(Context context, String imagePath,
                                    final String title,
                                    final DialogInterface.OnClickListener positive,
                                    final DialogInterface.OnClickListener negative) {
        imageDialog(context, imagePath, title,
                context.getString(R.string.alert_dialog_yes),
                context.getString(R.string.alert_dialog_no),
                null,
                positive, negative, null);
    }

    /**
     * Positive is "other photo", negative is "gallery" and neutral is "back".
     */
    public static void imageOtherOrGallery(Context context, String imagePath,
                                           final String title,
                                           final DialogInterface.OnClickListener positive,
                                           final DialogInterface.OnClickListener negative,
                                           final DialogInterface.OnClickListener neutral) {
        imageDialog(context, imagePath, title,
                context.getString(R.string.alert_dialog_other_photo),
                context.getString(R.string.alert_dialog_gallery),
                context.getString(R.string.alert_dialog_back),
                positive, negative, neutral);
    }

    /**
     * Shows a thumbnail of imagePath in a vertical, horizontally centred layout 95% as wide as the
     * display. A button is added only when its listener is non-null, and its label is ignored
     * otherwise. The Activity cast means a non-Activity context throws ClassCastException.
     */
    public static void imageDialog(Context context, String imagePath,
                                   final String title,
                                   final String positiveLabel,
                                   final String negativeLabel,
                                   final String neutralLabel,
                                   final DialogInterface.OnClickListener positiveListener,
                                   final DialogInterface.OnClickListener negativeListener,
                                   final DialogInterface.OnClickListener neutralListener) {
        Drawable icon = DrawableHelper.withContext(context)
                .withDrawable(R.drawable.ic_help_black_24dp)
                .withColor(R.color.textColorPrimary)
                .tint()
                .get();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Example: a display 1080 pixels wide gives 1026.0, which intValue() turns into 1026.
        Double width = Double.valueOf(metrics.widthPixels * 0.95);

        ImageView destino = new ImageView(context);
        ImageUtils.setImageThumbnail(imagePath, destino);

        ViewGroup viewGroup = LayoutBuilder.create(context)
                .linear()
                .setOrientation(LinearLayout.VERTICAL)
                .setGravity(Gravity.CENTER_HORIZONTAL)
                .addView(destino)
                .setLayoutParams(width.intValue(), ViewGroup.LayoutParams.FILL_PARENT)
                .apply();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setView(viewGroup)
                .setCancelable(false);

        // Call order does not set where a button appears; Android places each button by its role.
        if (neutralListener != null)
            dialogBuilder.setNeutralButton(neutralLabel, neutralListener);

        if (positiveListener != null)
            dialogBuilder.setPositiveButton(positiveLabel, positiveListener);

        if (negativeListener != null)
            dialogBuilder.setNegativeButton(negativeLabel, negativeListener);

        dialogBuilder.create().show();
    }

    /**
     * Opens a chooser for any image content. The result reaches activity.onActivityResult with
     * CameraHelper.REQUEST_CODE_GALLERY.
     */
    public static void showGallery(Activity activity) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        activity.startActivityForResult(
                Intent.createChooser(intent, "Selecione uma imagem"),
                CameraHelper.REQUEST_CODE_GALLERY);
    }

    /**
     * Uses the same request code as showGallery, so the result handler must tell one pick from
     * many by the returned Intent: a single data URI or ClipData.
     */
    public static void showGalleryMultiples(Activity activity) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction("android.intent.action.GET_CONTENT");
        // Keeps any flags already set on the intent and adds the persistable-permission flag.
        intent.setFlags(intent.getFlags() | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(
                Intent.createChooser(intent, "Selecione uma imagem"),
                CameraHelper.REQUEST_CODE_GALLERY);
    }

    /**
     * Shows a list of baseAdapter's items under a SearchView that filters it as the user types,
     * and returns the dialog after showing it. A tap on an item forwards to itemClickListener and
     * then dismisses the dialog. Buttons follow the same rule as imageDialog: each is added only
     * when its listener is non-null. Needs an Activity context and a non-null itemClickListener.
     */
    public static AlertDialog searchDialog(Context context,
                                           BaseAdapter baseAdapter,
                                           final String title,
                                           final String positiveLabel,
                                           final String negativeLabel,
                                           final String neutralLabel,
                                           final AdapterView.OnItemClickListener itemClickListener,
                                           final DialogInterface.OnClickListener positiveListener,
                                           final DialogInterface.OnClickListener negativeListener,
                                           final DialogInterface.OnClickListener neutralListener) {
        Drawable icon = DrawableHelper.withContext(context)
                .withDrawable(R.drawable.ic_help_black_24dp)
                .withColor(R.color.textColorPrimary)
                .tint()
                .get();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // Pixel size of the default display.
        int width = display.getWidth();
        int height = display.getHeight();

        // Example: a display 1920 pixels high gives heightView = 960.0.
        Double heightView = height * 0.5;
        Double widthView = width * 0.5;

        final ListView listView = new ListView(context);
        listView.setAdapter(baseAdapter);
        listView.setTextFilterEnabled(true);

        final SearchView searchView = new SearchView(context);
        // setIconified(false) opens the field at once, so the user can type without first tapping
        // the search icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView run its own close handling.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String arg0) {
                // Returning true marks the submit as handled; filtering is done in
                // onQueryTextChange as each character changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A Filterable adapter filters itself; otherwise the ListView's own text filter is
                // used, and it is cleared when the query is empty.
                if (listView.getAdapter() instanceof Filterable) {
                    ((Filterable) listView.getAdapter()).getFilter().filter(newText);
                } else if (TextUtils.isEmpty(newText)) {
                    listView.clearTextFilter();
                } else {
                    listView.setFilterText(newText.toString());
                }

                return true;
            }
        });

        // The size passed is heightView for both arguments, so on a display 1920 pixels high the
        // layout gets 960 by 960.
        ViewGroup viewGroup = LayoutBuilder.create(context)
                .linear()
                .setOrientation(LinearLayout.VERTICAL)
                .setGravity(Gravity.CENTER_HORIZONTAL)
                .addView(searchView)
                .addView(listView)
                .setLayoutParams(heightView.intValue(), heightView.intValue())
                .apply();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setView(viewGroup)
                .setCancelable(false);

        if (neutralListener != null)
            dialogBuilder.setNeutralButton(neutralLabel, neutralListener);

        if (positiveListener != null)
            dialogBuilder.setPositiveButton(positiveLabel, positiveListener);

        if (negativeListener != null)
            dialogBuilder.setNegativeButton(negativeLabel, negativeListener);

        // The dialog is created before the item listener is set because that listener needs this
        // reference to dismiss it.
        final AlertDialog alert = dialogBuilder.create();

        // listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener runs first and the dialog is dismissed afterwards.
                itemClickListener.onItemClick(parent, view, position, id);
                alert.dismiss();
            }
        });

        // Runs the adapter's filter with a null constraint before the dialog appears, so any query
        // left over from earlier use is cleared.
        if (listView.getAdapter() instanceof Filterable)
            ((Filterable) listView.getAdapter()).getFilter().filter(null);

        alert.show();

        // Returned already showing, so the caller can dismiss it from elsewhere.
        return alert;
    }
}
