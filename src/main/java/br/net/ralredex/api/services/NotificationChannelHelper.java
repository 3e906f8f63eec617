package br.net.ralredex.api.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Wrappers for classes that only exist from API 26 on. Callers must check SDK_INT first, as
 * OSEService and NotificationController do.
 */
public final class NotificationChannelHelper {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(
            channelId, channelName, importance
        );
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification.Builder createBuilder(Context context, String channel) {
        return new Notification.Builder(context, channel);
    }
}
