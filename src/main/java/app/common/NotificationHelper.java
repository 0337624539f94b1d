/*
 * Posts a single updatable notification that opens MainActivity when tapped. The constructor gets
 * the system NotificationManager and builds one NotificationCompat.Builder. On Android 8+ it first
 * ensures a high-importance channel whose id and name are the app name. updateText sets new body
 * text and posts it under a fixed id, so each call replaces the notification already shown.
 * Failures during setup are caught and leave the builder null, and updateText then posts nothing.
 */
package app.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;

public class NotificationHelper {
    public final String tag = NotificationHelper.class.getSimpleName();

    public Context context;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder builder;

    /**
     * Every post uses this one id, so there is at most one notification from this helper at a
     * time.
     */
    public int notificationId = 2000;

    public NotificationHelper(Context context) {
        this.context = context;
        try {
            notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // notificationManager must be assigned first, because createBuilder uses it to look up
            // and create the channel on Android 8+.
            builder = createBuilder();
        } catch (Exception ex) {
            new StringBuilder("Failed to create notification ").append(ex.getLocalizedMessage()).toString();
        }
    }

    public final NotificationCompat.Builder createBuilder() {

        NotificationCompat.Builder builder = null;
        int smallIcon = R.drawable.push_icon;
        try {
            // This first builder is kept only below Android 8; on newer versions it is replaced by
            // one tied to the channel's id.
            builder = new NotificationCompat.Builder(context, getAppName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                smallIcon = R.mipmap.ic_app_icon;

                NotificationChannel channel = notificationManager.getNotificationChannel(getAppName());
                // An existing channel is reused, and the badge and lock-screen settings are
                // re-applied to it before createNotificationChannel is called again with the same
                // id.
                if (null == channel) {
                    channel = new NotificationChannel(getAppName(), getAppName(), android.app.NotificationManager.IMPORTANCE_HIGH);
                }
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(context, channel.getId());
            }

            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = null;
            // Android 12+ requires an explicit mutability flag on a PendingIntent. Older versions
            // use FLAG_UPDATE_CURRENT, so the shared request code 0 refreshes the existing intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context,0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            builder.setSmallIcon(smallIcon)
                    .setContentTitle(getAppName())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setFullScreenIntent(pendingIntent, true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setPriority(Notification.PRIORITY_MAX);
            return builder;
        } catch (Exception ex) {
            new StringBuilder("Failed to create notification ").append(ex.getLocalizedMessage()).toString();
            // Returning null makes updateText a no-op for the life of this helper.
            return null;
        }
    }

    public final String getAppName()
    {
        // Returns an empty string when there is no context or the resource lookup throws.
        String appName = "";
        try {
            if (context != null) {
                Resources appR = context.getResources();
                appName = appR.getString(R.string.app_name);
            }
        }
        catch (Exception ex) {new StringBuilder("Failed to get app name ").append(ex.getLocalizedMessage()).toString();}
        return appName;
    }

    public void updateText(String message) {
        if (notificationManager == null || builder == null) return;
        builder.setContentText(message);
        notificationManager.notify(notificationId, builder.build());
    }
}
