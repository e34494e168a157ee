/*
 * Builds the ongoing recording notification and keeps it up to date. On Android 8 and later the
 * constructor registers a low-importance channel, which must exist before any notify there.
 * buildNotification gives the version without a time. showRecordingTime reposts under the same ID
 * with a new time, and clear removes it.
 */
package com.branonia.screenrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.service.RecorderScreenService;

import java.util.Locale;

/**
 * The recorder service's notification: the elapsed recording time and a stop action. It uses the
 * id the service runs in the foreground with, so updates replace that notification.
 */
public class RecorderNotification {

    private static final int ID = 8191;
    private static final String CHANNEL_ID = "screen_recorder";
    private final Context context;
    private final NotificationManager manager;
    /**
     * The last second posted; starting at -1 means the first call always posts, even at 0 ms.
     */
    private long shownSeconds = -1;

    public RecorderNotification(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.str_action_screen_recording),
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public Notification buildNotification() {
        return build(null);
    }

    /**
     * @param millis elapsed time, shown as mm:ss; the notification changes once a second
     */
    public void showRecordingTime(long millis) {
        // Example: 125400 ms gives 125 s, shown as 02:05; minutes do not wrap, so one hour shows
        // as 60:00.
        long seconds = millis / 1000;
        if (seconds == shownSeconds) {
            return;
        }
        shownSeconds = seconds;
        manager.notify(ID, build(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)));
    }

    public void clear() {
        manager.cancel(ID);
    }

    private Notification build(String time) {
        Intent stop = new Intent(context, RecorderScreenService.class)
                .setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.stop_recorder");
        // Request code 0 with the same intent yields the same PendingIntent each time;
        // FLAG_UPDATE_CURRENT refreshes it instead of creating another.
        PendingIntent stopIntent = PendingIntent.getService(context, 0, stop,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_action_record)
                .setContentTitle(context.getString(R.string.str_action_screen_recording))
                .setContentText(time)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(0, context.getString(R.string.rec_stop), stopIntent)
                .build();
    }
}
