package com.elvonia.core.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elvonia.core.CoreApplication;

import files.LoggerHolder;

/**
 * Shows the ongoing "media playing" notification while the app is in the background, so the
 * user can come back to the page that plays; the shell starts it on pause and stops it on resume.
 */
public class MediaPlayerService {

    /**
     * The same id is used for notify and cancel, so a second start replaces the notification
     * instead of adding one.
     */
    static final int NOTIFICATION_ID = 7001;
    static final String CHANNEL_ID = "media_playback";
    private static MediaPlayerService instance;

    public MediaPlayerService() {
    }

    /**
     * Created lazily under the class lock. The public constructor allows other instances, and
     * these share the same notification id.
     */
    public static synchronized MediaPlayerService instance() {
        if (instance == null) {
            instance = new MediaPlayerService();
        }
        return instance;
    }

    public void startService() {
        buildNotification();
    }

    public void stopService() {
        cancelNotification();
    }

    public void cancelNotification() {
        Context context = CoreApplication.getAppContext();
        // Without an application context there is nothing to cancel, and the call does nothing.
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    public void buildNotification() {
        try {
            Context context = CoreApplication.getAppContext();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O. Creating a channel that already
            // exists is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Media",
                        NotificationManager.IMPORTANCE_LOW));
            }
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A notification icon of 0 means none was set, so the app icon is used.
            int icon = CoreApplication.getNotifIcon() != 0 ? CoreApplication.getNotifIcon()
                    : context.getApplicationInfo().icon;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText("Media playing")
                    .setContentIntent(contentIntent)
                    .setOngoing(true);
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            // Errors are logged, not thrown, so pausing the activity is never interrupted.
            LoggerHolder.getLogger().getLogger().logError("MediaPlayerService buildNotification " + e.getMessage());
        }
    }
}
