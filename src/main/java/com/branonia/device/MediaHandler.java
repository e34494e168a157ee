/*
 * Wraps AudioManager for the ringer mode and music volume actions; the audio service is fetched
 * once in the constructor and kept. cycleRingerMode reads the current mode and writes the next
 * one, so its result depends on what the system reports at that moment.
 */
package com.branonia.device;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Drives the sound mode item (0 silent, 1 vibrate, 2 normal, the AudioManager ringer modes) and
 * the volume up and down actions through the audio service.
 */
public class MediaHandler {
    private Context context;
    private AudioManager audioManager;

    public MediaHandler(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getRingerMode() {
        return audioManager.getRingerMode();
    }

    /**
     * Steps silent, vibrate, normal, then back to silent. From API 24 leaving or entering silent
     * needs Do Not Disturb access, so without it that settings page opens instead.
     */
    public void cycleRingerMode() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !nm.isNotificationPolicyAccessGranted()) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // Adding one and wrapping with % 3 gives the next mode: normal 2 becomes (2 + 1) % 3 = 0,
        // which is silent.
        audioManager.setRingerMode((getRingerMode() + 1) % 3);
    }

    public void volumeUp() {
        // Acts on the music stream only; FLAG_SHOW_UI shows the system volume bar while it
        // changes.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void volumeDown() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
}
