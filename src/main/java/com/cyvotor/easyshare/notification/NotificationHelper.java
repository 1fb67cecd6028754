/*
 * Builds a silent notification on the transfer_service_daemon_id channel, creating that channel
 * first, with the app's small icon, its primary color, the app name as title and the given text.
 */
package com.cyvotor.easyshare.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.diditransfer.tools.R;
import com.cyvotor.framework.utils.AppContext;

public class NotificationHelper {

    public static Notification buildDaemonNotification(CharSequence content) {
        NotificationChannels.createChannel(AppContext.get(), "transfer_service_daemon_id", "transfer_service_daemon_id");
        NotificationCompat.Builder builder = NotificationChannels.createBuilder(AppContext.get(), "transfer_service_daemon_id");
        builder.setSound(null);
        builder.setSmallIcon(R.drawable.icon_small_notification);
        builder.setColor(ContextCompat.getColor(AppContext.get(), R.color.colorPrimary));
        builder.setContentTitle(AppContext.get().getString(R.string.app_name));
        builder.setContentText(content);
        // A tap sends a broadcast with this action instead of opening an activity; request code 0
        // with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent, updated with the
        // latest intent.
        Intent intent = new Intent("com.cyvotor.easysharenotification.demon.CLICK");
        builder.setContentIntent(PendingIntent.getBroadcast(AppContext.get(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }
}
