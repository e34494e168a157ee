/*
 * Runs a whole screenshot. The consent activity receives an OK result with a projection grant, and
 * the resulting start_capture_screen intent starts RecorderScreenService. One frame is then posted
 * into the surface the projection mirrors into, and the test waits for a media-scanner broadcast.
 * It checks that MediaStore holds a non-empty .jpg under Pictures, that the virtual display used
 * the real screen size and density, and that the pixels were read off the test thread.
 * ShadowScreenProjection records the display's surface and size before calling the real method,
 * and ShadowScreenImage supplies a pixel plane and records the thread that reads it.
 */
package com.branonia.screenrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.branonia.easytouch.RequestMediaProjectionActivity;
import com.branonia.service.EasyTouchService;
import com.branonia.service.RecorderScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenshotTest.ShadowScreenProjection.class, ScreenshotTest.ShadowScreenImage.class})
public class ScreenshotTest {

    private static final String PKG = "cleanerstudio.easytouch.assistivetouch.virtualhomebutton";

    @Test
    public void screenshotRequestEndsWithImageInPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The screen is taller than the part apps get: a navigation bar takes 50 px.
        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // With the real height 50 px above the app height, the later size check can tell a capture
        // of the whole screen from one of only the app area.
        shadowOf(display).setRealHeight(display.getHeight() + 50);
        // MediaStore is backed by FakeMediaProvider, so the saved image can be queried back as a
        // row.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.buildService(EasyTouchService.class).create();

        Activity consent = Robolectric.buildActivity(RequestMediaProjectionActivity.class,
                new Intent(PKG + "my_request_capture_screen")).create().get();
        // The consent screen's startActivityForResult is answered with RESULT_OK and the grant
        // intent, as the system dialog answers an approval.
        Intent ask = shadowOf(consent).getNextStartedActivityForResult().intent;
        shadowOf(consent).receiveResult(ask, Activity.RESULT_OK, RecorderTestSupport.projectionGrant());
        ShadowLooper.idleMainLooper();
        // Robolectric only records started services, so the capture intent is checked and then run
        // by hand in a new service with start id 1.
        Intent capture = shadowOf(app).getNextStartedService();
        assertEquals(PKG + ".start_capture_screen", capture.getAction());
        Robolectric.buildService(RecorderScreenService.class, capture).create().startCommand(0, 1);

        // A frame reaches the reader the projection mirrors the screen into.
        Surface screen = ShadowScreenProjection.surface;
        // Locking and posting an empty canvas pushes one frame through the surface to the image
        // reader behind it, which is what starts the capture.
        screen.unlockCanvasAndPost(screen.lockCanvas(null));
        // Waits up to about 2 s (100 × 20 ms) for a scan broadcast; on timeout the loop just ends
        // and the cursor checks below fail.
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().stream().noneMatch(
                sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())); i++) {
            Thread.sleep(20);
        }
        // Columns come back in the projection's order: 0 display name, 1 relative path, 2 file
        // path; no selection is given, so the first row is checked.
        Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH,
                        MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        assertTrue(row.getString(0).endsWith(".jpg"));
        assertTrue(row.getString(1).startsWith("Pictures"));
        assertTrue(new File(row.getString(2)).length() > 0);

        // The whole screen at its density, read off the caller's thread.
        Point real = new Point();
        // The virtual display must match the real size, not the app area 50 px shorter, and use
        // the densityDpi from the resources' display metrics.
        display.getRealSize(real);
        assertArrayEquals(new int[]{real.x, real.y, app.getResources().getDisplayMetrics().densityDpi},
                ShadowScreenProjection.size);
        // getPlanes records the reading thread, so this proves the pixels were read on a thread
        // other than the test's.
        assertNotSame(Thread.currentThread(), ShadowScreenImage.reader);
    }

    /** Hands the test the surface the projection mirrors the screen into. */
    @Implements(MediaProjection.class)
    public static class ShadowScreenProjection {
        /**
         * These fields are static and volatile because the shadow writes them from wherever the
         * service calls it, and the test thread reads them afterwards.
         */
        static volatile Surface surface;
        static volatile int[] size;
        @RealObject
        private MediaProjection real;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi,
                int flags, Surface target, VirtualDisplay.Callback callback, Handler handler) {
            surface = target;
            size = new int[]{width, height, dpi};
            // The reflector's @Direct call reaches the real MediaProjection method past this
            // shadow, so the virtual display is still created with the same arguments.
            return reflector(Projection.class, real).createVirtualDisplay(name, width, height, dpi,
                    flags, target, callback, handler);
        }
    }

    // The interface the reflector binds to MediaProjection; @Direct routes its call to the real
    // code instead of the shadow.
    @ForType(MediaProjection.class)
    interface Projection {
        @Direct
        VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface target, VirtualDisplay.Callback callback, Handler handler);
    }

    /** The screen's pixels: Robolectric's images have no planes. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ShadowScreenImage extends ShadowImageReader.ShadowSurfaceImage {
        static volatile Thread reader;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // Recorded before the buffer is built, so any call, even one that fails later, shows
            // which thread read the image.
            reader = Thread.currentThread();
            int width = getWidth();
            // Four bytes per pixel over width × height pixels, e.g. 1080 × 1920 gives 8,294,400
            // bytes, each int set to the same value.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * getHeight() * 4);
            while (pixels.hasRemaining()) {
                pixels.putInt(0xFF0000FF);
            }
            // The fill loop leaves the position at the end; rewinding to 0 lets the reader see the
            // whole buffer.
            pixels.rewind();
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    // Rows are packed with no padding: the row stride is width × 4, matching the
                    // pixel stride of 4.
                    return width * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return pixels;
                }
            }};
        }
    }
}
