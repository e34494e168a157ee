/*
 * Drives RecorderScreenService under Robolectric with sound on and checks what a finished
 * recording leaves behind: exactly one non-empty .mp4 in the screenshot directory, a media-scanner
 * broadcast for that path, and no notification 8191. Each test builds the service from a start
 * intent carrying a projection grant and waits until the notification shows a timer. It then ends
 * the recording in one of three ways: the notification's stop action, the projection's onStop
 * callback, or destroying the service. The before hook runs ahead of each test, so the encoders,
 * permissions and preferences are in place before the service is created.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderTestSupport.ShadowSurfaceCodec.class)
public class RecorderScreenServiceTest {

    private static final String PKG = "cleanerstudio.easytouch.assistivetouch.virtualhomebutton";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Registers the AVC and AAC encoders, grants storage and microphone permissions, and stores
     * audio on with the AAC encoder's name, so every test records sound through an encoder the
     * codec list can find.
     */
    @Before
    public void recordWithSound() {
        RecorderTestSupport.addEncoders();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        AppPreferences prefs = AppUtils.getPreferences(app);
        PreferenceHelper.putBoolean(prefs, "SCREEN_RECORDER_WITH_AUDIO", true);
        PreferenceHelper.putString(prefs, "SCREEN_RECORDER_AUDIO_ENCODER", RecorderTestSupport.AAC);
    }

    @Test
    public void recordingWritesMp4AndStopsOnNotificationAction() throws Exception {
        // create() then startCommand with start id 1 begins the recording; the controller is kept
        // so the stop intent later reaches this same service instance.
        ServiceController<RecorderScreenService> service =
                Robolectric.buildService(RecorderScreenService.class, start()).create().startCommand(0, 1);

        File dir = new File(AppUtils.getScreenshotDir());
        // awaitRecording returns about 200 ms after the timer first appears, so less than a second
        // has been counted and the text still reads 00:00.
        Notification recording = awaitRecording();
        assertEquals("00:00", text(recording));

        // The first action of the recording notification holds a PendingIntent; its saved intent
        // is replayed into the same controller as start command 2, which is how a tap on that
        // button arrives.
        Intent stop = shadowOf(recording.actions[0].actionIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        // Idling runs whatever the stop posted to the main looper before the file and the
        // broadcasts are checked.
        ShadowLooper.idleMainLooper();

        // Exactly one file is expected, and the scan broadcast must name that same path before the
        // notification is checked as gone.
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4"));
        assertTrue(files[0].length() > 0);
        Intent scan = scans().findFirst().orElse(null);
        assertNotNull(scan);
        assertEquals(files[0].getPath(), scan.getData().getPath());
        assertNull(shadowOf(nm).getNotification(8191));
    }

    @Test
    public void projectionEndedFromOutsideGivesWayToANewOneAndDestroyFinishesTheRecording() throws Exception {
        // The callback list is static and shared by every test, so it is cleared first, making
        // index 0 this test's projection.
        RecorderTestSupport.projectionCallbacks.clear();
        ServiceController<RecorderScreenService> service =
                Robolectric.buildService(RecorderScreenService.class, start()).create().startCommand(0, 1);
        awaitRecording();

        // The system ends the projection: the recording ends with it.
        RecorderTestSupport.projectionCallbacks.get(0).onStop();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(nm).getNotification(8191));

        // The next start records through a new projection.
        service.withIntent(start()).startCommand(0, 2);
        // Each projectionGrant makes a new proxy, so a second callback proves the restart called
        // start on a fresh projection.
        assertEquals(2, RecorderTestSupport.projectionCallbacks.size());
        awaitRecording();

        // Ending the service, as a screenshot's end does, finishes the file.
        long scans = scans().count();
        service.destroy();
        assertTrue(scans().count() > scans);
        // reduce keeps the last scan broadcast, the one destroy sent, and the file it names must
        // not be empty.
        assertTrue(new File(scans().reduce((a, b) -> b).get().getData().getPath()).length() > 0);
    }

    /**
     * The action is the package prefix plus ".start_recorder", while the extra key is appended
     * with no dot; the extra carries the consent result from projectionGrant.
     */
    private Intent start() {
        return new Intent(app, RecorderScreenService.class).setAction(PKG + ".start_recorder")
                .putExtra(PKG + "my_recorder_intent_data", RecorderTestSupport.projectionGrant());
    }

    /** The recording notification once it shows a time, a moment later. */
    private Notification awaitRecording() throws InterruptedException {
        // Polls up to 100 times, 20 ms apart (about 2 s), until the text is two digits, a colon
        // and two digits; a missing notification gives "null", which never matches. After a
        // further 200 ms it returns whatever is shown, which is null if no timer ever appeared.
        for (int i = 0; i < 100 && !String.valueOf(text(shadowOf(nm).getNotification(8191))).matches("\\d\\d:\\d\\d"); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        return shadowOf(nm).getNotification(8191);
    }

    /**
     * Keeps only media-scanner broadcasts, in the order they were sent; a new stream is built on
     * each call because a stream can be consumed only once.
     */
    private Stream<Intent> scans() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()));
    }

    /**
     * Gives null for a missing notification, and String.valueOf turns a missing text extra into
     * "null".
     */
    private static String text(Notification n) {
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
