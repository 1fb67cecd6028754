/*
 * Creates notification channels on Android 8.0 and later, and makes notification builders bound to
 * a channel id. Callers create the channel first and then build with the same id, as
 * NotificationHelper does.
 */
package com.cyvotor.easyshare.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationChannels {

    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, String id, String name) {
        // On older versions the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = nm.getNotificationChannel(id);
            // A channel that already exists with this id is kept as it is, so a later call with a
            // different name changes nothing.
            if (channel == null) {
                // Low importance, with sound and badge turned off, makes this channel's
                // notifications silent.
                channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("Compatibility of old versions");
                channel.setSound(null, null);
                channel.setShowBadge(false);
                // A failure to register the channel is printed and ignored.
                try {
                    nm.createNotificationChannel(channel);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    public static NotificationCompat.Builder createBuilder(Context context, String id) {
        // In this way the builder has set a default channel
        return new NotificationCompat.Builder(context, id);
    }
}
