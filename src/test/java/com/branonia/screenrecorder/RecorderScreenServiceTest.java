package com.branonia.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.branonia.service.RecorderScreenService;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderTestSupport.ShadowSurfaceCodec.class)
public class RecorderScreenServiceTest {

    private static final String PKG = "cleanerstudio.easytouch.assistivetouch.virtualhomebutton";

    @Test
    public void recordingWritesMp4AndStopsOnNotificationAction() throws Exception {
        RecorderTestSupport.addEncoders();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        AppPreferences prefs = AppUtils.getPreferences(app);
        PreferenceHelper.putBoolean(prefs, "SCREEN_RECORDER_WITH_AUDIO", true);
        PreferenceHelper.putString(prefs, "SCREEN_RECORDER_AUDIO_ENCODER", RecorderTestSupport.AAC);

        Intent start = new Intent(app, RecorderScreenService.class).setAction(PKG + ".start_recorder")
                .putExtra(PKG + "my_recorder_intent_data", RecorderTestSupport.projectionGrant());
        ServiceController<RecorderScreenService> service =
                Robolectric.buildService(RecorderScreenService.class, start).create().startCommand(0, 1);

        File dir = new File(AppUtils.getScreenshotDir());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && !"00:00".equals(text(shadowOf(nm).getNotification(8191))); i++) {
            Thread.sleep(20);
        }
        Notification recording = shadowOf(nm).getNotification(8191);
        assertEquals("00:00", text(recording));
        Thread.sleep(200);

        Intent stop = shadowOf(recording.actions[0].actionIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        ShadowLooper.idleMainLooper();

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4"));
        assertTrue(files[0].length() > 0);
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
                .findFirst().orElse(null);
        assertNotNull(scan);
        assertEquals(files[0].getPath(), scan.getData().getPath());
        assertNull(shadowOf(nm).getNotification(8191));
    }

    private static String text(Notification n) {
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
