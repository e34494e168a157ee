/*
 * Boots the app the way a launcher would and captures each screen it shows. It registers
 * device-like encoders, resolves the package's launch intent and opens that activity. It then
 * advances the main looper five seconds, so the first screen's delayed work starts the next
 * activity, and opens that one too. open runs each activity through its full setup, lays its decor
 * view out at 1080×1920, draws it into a bitmap and writes a PNG named after the class. The
 * encoders are registered first so that any codec-list query made while the screens start sees
 * them.
 */
package com.branonia.easytouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric as its manifest declares it: the application, then the launcher
 * activity, run past the splash delay into the screen it opens. Prints each activity it reaches
 * and saves a PNG of each screen under target/screens. Not a test of its own: run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device's part: the media encoders a phone lists.
        addEncoder("OMX.device.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC);
        // Each call registers one encoder with the shadow codec list before any activity exists.
        addEncoder("OMX.device.aac.encoder", MediaFormat.MIMETYPE_AUDIO_AAC);

        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        // getLaunchIntentForPackage resolves the manifest's launcher activity, so the run follows
        // whatever the manifest declares.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = open(intent);

        // Five seconds of looper time runs the delayed tasks the first screen posted; afterwards
        // the activity it started is queued on its shadow.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // This is null if the first screen started nothing, and open would then throw at
        // getComponent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        open(next);
    }

    private static Activity open(Intent intent) throws Exception {
        // buildActivity needs a Class, so the class is loaded by name from the intent's component.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Reached: " + type.getName());
        View root = activity.getWindow().getDecorView();
        // Exact 1080×1920 measure and layout give the off-screen decor view a real size; without
        // them it stays at zero size and draws nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode declared on the class is what makes this draw produce real
        // pixels.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + type.getSimpleName() + ".png");
        // mkdirs creates target/screens on the first run; its result is not checked because the
        // directory may already exist.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + png.getPath());
        return activity;
    }

    private static void addEncoder(String name, String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        // Video encoders advertise COLOR_FormatSurface so surface input is offered; audio encoders
        // list no colour formats.
        boolean video = mime.startsWith("video/");
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format)
                .setIsEncoder(true)
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                .setColorFormats(video
                        ? new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}
                        : new int[0])
                .build();
        // The built MediaCodecInfo joins the shadow codec list, which MediaCodecList queries then
        // return.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name).setIsEncoder(true).setCapabilities(caps).build());
    }
}
