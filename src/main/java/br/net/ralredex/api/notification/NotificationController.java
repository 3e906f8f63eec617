/*
 * Reports device-state events to the server and, for some of them, shows a status-bar notification
 * that opens the matching settings screen. The GPS, network-location, airplane-mode and data show
 * methods first queue the event code through enviarNotificacao, then read the MostrarNotificacao
 * bitmask and notify the user only when the bit numbered by that code is set. The two
 * showNotification overloads resolve text, build the tap intent, make sure a channel exists on
 * Android 8 and later, and post under the given id. enviarNotificacao encodes each event as a
 * small binary frame and hands it to CommManager.
 */
package br.net.ralredex.api.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import br.net.ralredex.api.R;
import br.net.ralredex.api.Sequencia;
import br.net.ralredex.api.comm.CommManager;
import br.net.ralredex.api.comm.CommMessage;
import br.net.ralredex.api.configuration.Configuracao;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.services.NotificationChannelHelper;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.services.OSEService;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;

public class NotificationController
{
    private static final String TAG = "NotificationController";
    private static final Logger LOG = Logs.of(NotificationController.class);

    /**
     * These codes serve as the destino of queued messages, and the disable-type ones also as bit
     * positions in the MostrarNotificacao mask.
     */
    public static final int NOTIFICATION_DEFAULTS = 0;
    public static final int NOTIFICATION_GPS_LIGADO = 5;
    public static final int NOTIFICATION_LOCALIZACAO_REDE_LIGADA = 6;
    public static final int NOTIFICATION_FORA_RAIO_COBERTURA_CONFIRMADO = 7;
    public static final int NOTIFICATION_BOOT = 11;
    public static final int NOTIFICATION_SHUTDOWN = 12;
    public static final int NOTIFICATION_REDE_DADOS_DESLIGADA = 8;
    public static final int NOTIFICATION_MODO_AVIAO = 9;

    public static final int NOTIFICATION_ENVIARLOGCAT = 10;


    public static final int NOTIFICATION_FORA_RAIO_COBERTURA = 4;
    public static final int NOTIFICATION_GPS_RESTRITO = 1;


    public static final int NOTIFICATION_GPS_DESLIGADO = 2;
    public static final int NOTIFICATION_LOCALIZACAO_REDE_DESLIGADA = 3;
    
    public static final int ACTION_DEVICE_STORAGE_LOW = 14;
    public static final int ACTION_DEVICE_STORAGE_OK = 15;
    public static final int ACTION_DATE_CHANGED = 16;
    public static final int ACTION_TIMEZONE_CHANGED = 17;
    public static final int ACTION_TIME_CHANGED = 18;
    
    public static final int ACTION_BATTERY_LOW = 19;
    public static final int ACTION_BATTERY_OKAY = 20;

    public static final int NOTIFICATION_AUTO_TIME = 21;

    /**
     * Defaults to 0 when unset, so every mask-gated notification is suppressed while the events
     * are still queued.
     */
    public static long getNotificacoesHabilitadas()
    {
        return Configuracao.getLong(Configuracao.MostrarNotificacao, 0);
    }

    public static void showNotificationGpsEnable() throws IOException
    {
        // Only queues event 5 with the GPS-disabled code, as the string "2", for its one
        // parameter; no notification is shown.
        enviarNotificacao(NOTIFICATION_GPS_LIGADO, Integer.toString(NOTIFICATION_GPS_DESLIGADO));

    }

    public static void showNotificationNetworkEnable() throws IOException
    {
        enviarNotificacao(NOTIFICATION_LOCALIZACAO_REDE_LIGADA, Integer.toString(NOTIFICATION_LOCALIZACAO_REDE_DESLIGADA));
    }

    public static void showNotificationGpsDisable(Context context) throws IOException
    {
        enviarNotificacao(NOTIFICATION_GPS_DESLIGADO);

        long notificacoesHabilitadas = getNotificacoesHabilitadas();

        // Two to the power 2 is 4.0, giving bit value 4: a mask of 6 (binary 110) has that bit and
        // shows the notification, a mask of 3 does not. Powers of two are exact in a double, so
        // the cast loses nothing.
        double powValue = Math.pow(2, NOTIFICATION_GPS_DESLIGADO);

        if ((notificacoesHabilitadas & (long) powValue) != 0)
        {
            showNotification(context,
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                    null,
                    R.string.notification_gps_disable,
                    R.drawable.ic_ose,
                    R.string.notification_title,
                    R.string.notification_gps_disable,
                    Notification.DEFAULT_SOUND,
                    Notification.FLAG_AUTO_CANCEL);
        }
    }

    public static void showNotificationAirplaneMode(Context context)
    {
        enviarNotificacao(NOTIFICATION_MODO_AVIAO);

        long notificacoesHabilitadas = getNotificacoesHabilitadas();
        double powValue = Math.pow(2, NOTIFICATION_MODO_AVIAO);

        if ((notificacoesHabilitadas & (long) powValue) != 0)
        {
            showNotification(context,
                    Settings.ACTION_AIRPLANE_MODE_SETTINGS,
                    null,
                    R.string.notification_network_airplanemode,
                    R.drawable.ic_ose,
                    R.string.notification_title,
                    R.string.notification_network_airplanemode,
                    Notification.DEFAULT_SOUND,
                    Notification.FLAG_AUTO_CANCEL);
        }
    }

    public static void showNotificationNetworkDataDisable(Context context)
    {
        enviarNotificacao(NOTIFICATION_REDE_DADOS_DESLIGADA);

        long notificacoesHabilitadas = getNotificacoesHabilitadas();
        double powValue = Math.pow(2, NOTIFICATION_REDE_DADOS_DESLIGADA);
        if ((notificacoesHabilitadas & (long) powValue) != 0)
        {
            // The data-disabled notification opens the airplane-mode settings screen, the same
            // target as showNotificationAirplaneMode.
            showNotification(context,
                    Settings.ACTION_AIRPLANE_MODE_SETTINGS,
                    null,
                    R.string.notification_network_data_disable,
                    R.drawable.ic_ose,
                    R.string.notification_title,
                    R.string.notification_network_data_disable,
                    Notification.DEFAULT_SOUND,
                    Notification.FLAG_AUTO_CANCEL);
        }
    }

    public static void showNotificationNetworkLocationDisable(Context context)
    {
        enviarNotificacao(NOTIFICATION_LOCALIZACAO_REDE_DESLIGADA);

        long notificacoesHabilitadas = getNotificacoesHabilitadas();
        double powValue = Math.pow(2, NOTIFICATION_LOCALIZACAO_REDE_DESLIGADA);
        if ((notificacoesHabilitadas & (long) powValue) != 0)
        {
            showNotification(context,
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                    null,
                    R.string.notification_network_location_disable,
                    R.drawable.ic_ose,
                    R.string.notification_title,
                    R.string.notification_network_location_disable,
                    Notification.DEFAULT_SOUND,
                    Notification.FLAG_AUTO_CANCEL);

        }
    }

    public static void showNotificationNewOS(Context context)
    {
        // Posts without queuing an event or checking the mask; the string from getNotificationURI
        // goes in as the intent action, with no data URI.
        showNotification(context,
                OSEController.getController().oseApi.getNotificationURI(),
                null,
                R.string.notification_new_os,
                OSEController.getController().oseApi.getIcon(),
                R.string.notification_title,
                R.string.notification_new_os,
                Notification.DEFAULT_SOUND,
                Notification.FLAG_AUTO_CANCEL);

    }

    public static void showNotificationInconformidade(Context context, CharSequence mensagem,
                                                      String action,
                                                      String uri)
    {
        // Empty strings become null so showNotification builds an intent with no data URI, or with
        // no action.
        if (Utils.nullOrEmpty(action))
        {
            action = null;
        }
        if (Utils.nullOrEmpty(uri))
        {
            uri = null;
        }

        CharSequence tickerText = context.getResources().getText(R.string.notification_title);
        // The caller's message is used as the content text unchanged; only the title comes from
        // resources.
        showNotification(context,
                action,
                uri,
                R.string.notification_inconformidade,
                OSEController.getController().oseApi.getIcon(),
                tickerText,
                mensagem,
                Notification.DEFAULT_SOUND,
                Notification.FLAG_AUTO_CANCEL);

    }

    /**
     * Looks up both texts and delegates. Callers pass a string resource id as idNotification, so a
     * repeat of the same event replaces its earlier notification instead of adding another.
     */
    public static void showNotification(Context context, String action, String uri, int idNotification,
                                        int icon, int tickerText, int contentText,
                                        int defaults, int flags)
    {
        CharSequence contentTextMessage = context.getResources().getText(contentText);
        CharSequence tickerTextMessage = context.getResources().getText(tickerText);

        showNotification(context,
                action,
                uri,
                idNotification,
                icon,
                tickerTextMessage,
                contentTextMessage,
                defaults,
                flags);
    }

    public static void showNotification(Context context, String action, String uri, int idNotification,
                                        int icon, CharSequence tickerText, CharSequence contentText,
                                        int defaults, int flags)
    {

        Intent intent;
        // Without a uri the intent carries only the action; with one, the string is parsed into
        // the intent's data.
        if (uri == null)
        {
            intent = new Intent(action);
        }
        else
        {
            intent = new Intent(action, Uri.parse(uri));
        }

        NotificationManager notificationManager = OSEController.getController().getNotificationManager();
        Notification.Builder builder = new Notification.Builder(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From Android 8 on a notification without a channel is dropped: it goes on OSEService's channel.
            if (notificationManager.getNotificationChannel(OSEService.FOREGROUND_CHANNEL_ID) == null) {
                // Created only on first use; later calls find the channel and reuse it.
                notificationManager.createNotificationChannel(NotificationChannelHelper.createChannel(OSEService.FOREGROUND_CHANNEL_ID,
                        context.getResources().getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Replaces the plain builder from above with one bound to the channel.
            builder = NotificationChannelHelper.createBuilder(context, OSEService.FOREGROUND_CHANNEL_ID);
        }

        Notification notification = builder
                .setContentTitle(tickerText)
                .setContentText(contentText)
                .setSmallIcon(icon)
                .setContentIntent(PendingIntent.getActivity(context, idNotification, intent, PendingIntent.FLAG_IMMUTABLE))
                .build();

        // Set on the built object, these override what the builder produced; with FLAG_AUTO_CANCEL
        // the notification is dismissed when tapped.
        notification.defaults = defaults;
        notification.flags = flags;

        notificationManager.notify(idNotification, notification);
    }

    public static void enviarNotificacao(int destino, String mensagem)
    {
        enviarNotificacao(destino, new String[]{mensagem});
    }

    public static void enviarNotificacao(int destino)
    {
        enviarNotificacao(destino, new String[]{});
    }

    /**
     * Frame layout: byte 5, the int from Sequencia.getNumeroSequencia, the long from
     * Utils.localTimeMillis, int destino, a byte parameter count, then each non-null string in
     * modified UTF-8 with a two-byte length prefix. For destino 5 and the one string "2": 1 + 4 +
     * 8 + 4 + 1 + 3 = 21 bytes.
     */
    public static void enviarNotificacao(int destino, String[] mensagens)
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try
        {
            byte numeroParametros;
            baos = new ByteArrayOutputStream(255);
            dos = new DataOutputStream(baos);
            dos.writeByte(5);
            dos.writeInt(Sequencia.getNumeroSequencia());
            dos.writeLong(Utils.localTimeMillis());
            dos.writeInt(destino);

            // A null array is written as a count of zero, the same as an empty one.
            if (mensagens != null)
            {
                numeroParametros = (byte) mensagens.length;
                dos.writeByte(numeroParametros);
                if (mensagens.length > 0)
                {
                    for (int i = 0; i < mensagens.length; i++)
                    {
                        String mensagem = mensagens[i];
                        if (mensagem != null)
                        {
                            dos.writeUTF(mensagem);
                        }
                    }
                }
            }
            else
            {
                numeroParametros = (byte) 0;
                dos.writeByte(numeroParametros);
            }

            // Closing dos first makes every written byte part of baos before it is copied out.
            dos.close();
            dos = null;
            byte[] bytes = baos.toByteArray();
            baos.close();
            baos = null;
            // The frame is only queued here; sending is left to CommManager.
            CommMessage msg = new CommMessage(bytes);
            CommManager.add(msg);

        }
        catch (IOException exception)
        {
            // On a write failure the event is logged and dropped; nothing is queued and the caller
            // is not told.
            LOG.error(exception.getMessage(), exception);
        }
        finally
        {
            IOHelper.closeStream(dos
            );
        }
	}
}
