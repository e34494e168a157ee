/*
 * Tests RecorderScreenActivity on a screen shaped by the class qualifiers, with the surface codec
 * shadow from RecorderTestSupport. Encoders are registered before each activity is built, so they
 * exist when the screen lists them at setup. saveAndRecord saves the screen's choices, starts
 * RecorderScreenService with a projection grant and stops it. The format the service configures
 * the encoder with can then be compared with the saved choices. Other cases cover a device without
 * an audio encoder, and screen widths that are missing from the listed resolutions or below all of
 * them.
 */
package com.branonia.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.screenrecorder.view.NamedSpinner;
import com.branonia.service.RecorderScreenService;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.concurrent.TimeUnit;

/**
 * 360dp at xxhdpi (3×) is a 1080 px wide screen; the methods below override the qualifiers to test
 * other widths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = RecorderTestSupport.ShadowSurfaceCodec.class)
public class RecorderScreenActivityTest {

    private static final String PKG = "cleanerstudio.easytouch.assistivetouch.virtualhomebutton";

    /** A device's AVC encoder; the format the recorder configures it with lands in the array. */
    static MediaFormat[] addRecordingEncoder() {
        // After the shared encoders are registered, ShadowMediaCodec gets a working AVC encoder
        // whose configure callback writes into the one-slot array the caller keeps.
        RecorderTestSupport.addEncoders();
        MediaFormat[] configured = new MediaFormat[1];
        // The two 64s are the shadow codec's input and output buffer sizes; process copies input
        // to output unchanged.
        ShadowMediaCodec.addEncoder(RecorderTestSupport.AVC, new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface surface,
                                             android.media.MediaCrypto crypto, int flags) {
                        configured[0] = format;
                    }
                }));
        return configured;
    }

    /** Saves the screen's choices, then records and stops as the panel's recorder does. */
    static void saveAndRecord(RecorderScreenActivity screen) {
        // Half a second of looper time lets the screen's posted work finish before Save reads its
        // choices.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.btn_save).performClick();

        Application app = RuntimeEnvironment.getApplication();
        // Storage write permission is granted before the service starts recording.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The start intent carries the projection grant as its extra, the way the panel's recorder
        // delivers it.
        Intent start = new Intent(app, RecorderScreenService.class).setAction(PKG + ".start_recorder")
                .putExtra(PKG + "my_recorder_intent_data", RecorderTestSupport.projectionGrant());
        ServiceController<RecorderScreenService> service =
                Robolectric.buildService(RecorderScreenService.class, start).create().startCommand(0, 1);
        // withIntent reuses the same service instance, so the stop with start id 2 reaches the
        // recording started above.
        service.withIntent(new Intent(app, RecorderScreenService.class)
                .setAction(PKG + ".stop_recorder")).startCommand(0, 2);
    }

    @Test
    public void listsEncodersAndSavesChoicesTheRecorderUses() {
        MediaFormat[] configured = addRecordingEncoder();
        RecorderScreenActivity screen = Robolectric.buildActivity(RecorderScreenActivity.class).setup().get();
        NamedSpinner codecs = screen.findViewById(R.id.video_codec);
        // Exactly one video codec is offered and it is selected by default, so no codec change is
        // needed before saving.
        assertEquals(1, codecs.getAdapter().getCount());
        assertEquals(RecorderTestSupport.AVC, codecs.getSelectedItem());
        ((NamedSpinner) screen.findViewById(R.id.resolution)).setSelectedPosition(1); // 480
        ((NamedSpinner) screen.findViewById(R.id.framerate)).setSelectedPosition(2); // 60
        ((NamedSpinner) screen.findViewById(R.id.video_bitrate)).setSelectedPosition(2); // 8000

        // Clicking the row opens a NumberPicker dialog; its right button confirms, and the row
        // then shows the value with an s suffix.
        screen.findViewById(R.id.record_countdown_timer).performClick();
        Dialog countdown = ShadowDialog.getLatestDialog();
        ((NumberPicker) countdown.findViewById(R.id.number_picker)).setValue(5);
        countdown.findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertEquals("5s", ((TextView) screen.findViewById(R.id.record_countdown_timer)
                .findViewById(R.id.control_setting_item_content)).getText().toString());

        saveAndRecord(screen);
        assertEquals(480, configured[0].getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(60, configured[0].getInteger(MediaFormat.KEY_FRAME_RATE));
        // The bitrate entry 8000 reaches the encoder multiplied by 1000, as 8_000_000.
        assertEquals(8_000_000, configured[0].getInteger(MediaFormat.KEY_BIT_RATE));
    }

    @Test
    public void deviceWithoutAnAudioEncoderSavesAndClosesWithSoundOn() {
        RecorderTestSupport.addEncoder(RecorderTestSupport.AVC, MediaFormat.MIMETYPE_VIDEO_AVC);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppPreferences prefs = AppUtils.getPreferences(app);
        // Audio is switched on and permitted, yet only a video encoder is registered, so saving
        // must proceed without an audio encoder.
        PreferenceHelper.putBoolean(prefs, "SCREEN_RECORDER_WITH_AUDIO", true);
        ActivityController<RecorderScreenActivity> screen = Robolectric.buildActivity(RecorderScreenActivity.class).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        screen.get().findViewById(R.id.btn_save).performClick();
        // The screen is taken through pause, stop and destroy in this state; afterwards the stored
        // video encoder is still AVC.
        screen.pause().stop().destroy();
        assertEquals(RecorderTestSupport.AVC, PreferenceHelper.getString(prefs, "SCREEN_RECORDER_VIDEO_ENCODER", null));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void screenNarrowerThanEveryListedSizeOffersItsOwnWidth() {
        // 320dp at mdpi is 320 px wide, narrower than every listed size, so the only entry is the
        // screen's own width, labelled 320P.
        RecorderTestSupport.addEncoders();
        RecorderScreenActivity screen = Robolectric.buildActivity(RecorderScreenActivity.class).setup().get();
        NamedSpinner sizes = screen.findViewById(R.id.resolution);
        assertEquals(1, sizes.getAdapter().getCount());
        assertEquals("320P", sizes.getSelectedItem());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void screenWidthMissingFromTheListIsShownAndRecordedAtThatSize() {
        // 800dp at xhdpi (2×) is 1600 px wide. That width is not among the listed sizes, so it is
        // added at position 5, and selecting it makes the recorder configure width 1600.
        MediaFormat[] configured = addRecordingEncoder();
        RecorderScreenActivity screen = Robolectric.buildActivity(RecorderScreenActivity.class).setup().get();
        NamedSpinner sizes = screen.findViewById(R.id.resolution);
        sizes.setSelectedPosition(5);
        assertEquals("1600P", sizes.getSelectedItem());
        saveAndRecord(screen);
        assertEquals(1600, configured[0].getInteger(MediaFormat.KEY_WIDTH));
    }
}
