/*
 * Takes one screenshot through a media projection. The constructor starts a worker thread and
 * obtains the projection. It then builds a virtual display at the real screen size that draws into
 * an ImageReader. The reader's callback runs on the worker thread: it turns a frame into a Bitmap,
 * saves it as a JPEG, stops the projection, notifies the FinishListener and quits the thread, so
 * each instance makes one capture. An orientation listener rebuilds the display when the screen
 * turns. The width, height, display and rotation fields are shared by setup, rotation handling and
 * bitmap conversion.
 */
package com.branonia.screenrecorder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.Toast;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScreenshotCapture {

    private static String TAG = "ScreenCaptureActivity";
    private VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private ImageReader imageReader;
    private Handler handler;
    private Context context;
    private FinishListener listener;
    private int width;
    private int height;
    private int dpi;
    private Display display;
    private boolean saving = false;
    private Intent resultData;
    private int rotation;
    private int resultCode;
    private OrientationWatcher orientationWatcher;

    public ScreenshotCapture(Context context, Intent resultData, int resultCode, FinishListener listener) {
        this.context = context;
        this.resultData = resultData;
        this.resultCode = resultCode;
        this.listener = listener;

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Worker thread with its own Looper. Its Handler receives the virtual display and image
        // callbacks, so frame conversion and saving run off the caller's thread. getLooper waits
        // until the thread's Looper is ready.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());

        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        orientationWatcher = new OrientationWatcher(context);
        startProjection();
    }

    private Bitmap imageToBitmap(Image image){

        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        //每个像素的间距
        int pixelStride = planes[0].getPixelStride();
        //总的间距
        int rowStride = planes[0].getRowStride();
        // Rows may hold more bytes than the visible pixels. For example, width 1080, pixelStride 4
        // and rowStride 4352 give rowPadding 4352 - 4320 = 32, which is 8 extra pixel columns.
        int rowPadding = rowStride - pixelStride * width;
        // create bitmap
        Bitmap bmp = Bitmap.createBitmap(width + (pixelStride == 0 ? 0 : rowPadding/pixelStride), height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);
        // 去掉多余的宽
        bmp = Bitmap.createBitmap(bmp, 0, 0, width, height);

        return bmp;

    }

    /*
     * Obtains the media projection and sets up the virtual display
     */
    private void startProjection() {
        try {
            // Uses the result code and Intent from the user's consent to screen capture, passed to
            // the constructor.
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            // Android 14 refuses a virtual display to a projection without a callback.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    releaseVirtualDisplay();
                }
            }, handler);
            setUpVirtualDisplay();
            // The watcher is enabled only after setUpVirtualDisplay has set the display field,
            // which onOrientationChanged reads.
            orientationWatcher.enable();
        }catch (IllegalStateException e) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.there_are_an_error),
                    Toast.LENGTH_SHORT).show();
            // On failure the caller is still notified once, and the worker thread is stopped
            // because no image callback will come.
            listener.onFinish();
            handler.getLooper().quitSafely();
        }
    }

    private void saveBitmap(Bitmap bitmap) throws IOException {

        // The name has one-second resolution, so two captures in the same second get the same
        // name.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
        fileName+=".jpg";
        String saveAlbum = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+
                File.separator+"AssistiveTouchProScreenShots"+File.separator;

        String saveFilePath = saveAlbum+fileName;
        OutputStream fos;

        // From Android 10 (Q) the image goes through MediaStore into Pictures itself, not the app
        // subfolder. saveAlbum and saveFilePath are rebuilt to that location for the scan
        // broadcast and the toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            saveAlbum = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+
                    File.separator;
            saveFilePath = saveAlbum+fileName;

            ContentResolver resolver = context.getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(imageUri);

        }else {
            File saveDir = new File(saveAlbum);
            if(!saveDir.exists()){
                saveDir.mkdirs();
            }

            fos = new FileOutputStream(saveFilePath);
        }

        // save
        try {
            // Quality 100 is the highest JPEG quality. The finally block closes the stream even if
            // compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }


        // The display and projection are freed only after the file is written. On failure the
        // caller releases them instead.
        releaseVirtualDisplay();
        stopProjection();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://"+saveFilePath)));

        // Shows the folder rather than the full file path.
        Toast.makeText(context,"Path: "+saveAlbum,Toast.LENGTH_SHORT).show();
    }


    private void stopProjection() {
        // The watcher is disabled first so that a turn cannot rebuild a display on a projection
        // that is being stopped.
        orientationWatcher.disable();
        if (mediaProjection != null) {
            // Stopping also fires the onStop callback registered in startProjection, which calls
            // releaseVirtualDisplay. Nulling the field makes later calls do nothing.
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    private void releaseVirtualDisplay() {
        // Does nothing when no display exists, so it is safe to call from both onStop and the save
        // or error paths.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            if(imageReader!=null){
                // Detaching the listener stops further frame callbacks from this reader.
                imageReader.setOnImageAvailableListener(null,null);
            }
        }
    }

    class OrientationWatcher extends OrientationEventListener {
        OrientationWatcher(Context context) {
            super(context);
        }

        /**
         * The raw orientation argument in degrees is ignored. Only a change of the display's
         * rotation constant triggers a rebuild, so small tilts within the same rotation do
         * nothing.
         */
        @Override public void onOrientationChanged(int orientation) {
            int newRotation = display.getRotation();
            if (newRotation != rotation) {
                rotation = newRotation;
                try {
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                    }
                    // Rebuilding reads the new real size. A turn from portrait to landscape swaps
                    // width and height, which imageToBitmap then uses.
                    setUpVirtualDisplay();
                } catch (Exception ex) {
                    // Any failure while rebuilding is reported and logged instead of being thrown
                    // from the sensor callback.
                    Toast.makeText(context, "onOrientationChanged", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
        }
    }

    private void setUpVirtualDisplay() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // The rotation the display is built for, so that only a later turn rebuilds it.
        rotation = display.getRotation();

        final Point size = new Point();
        display.getRealSize(size);
        width = size.x;
        height = size.y;

        dpi = context.getResources().getDisplayMetrics().densityDpi;
        // RGBA_8888 gives 4 bytes per pixel in the order that ARGB_8888 bitmaps use in memory,
        // which copyPixelsFromBuffer needs. At most two images can be held at once.
        imageReader = ImageReader.newInstance(width,height, PixelFormat.RGBA_8888,2);


        Log.d("snapdebug", "initialize: mDisplayWidth, mDisplayHeight, mDpi : " + width + ", " + height + ", " + dpi);
        // OWN_CONTENT_ONLY keeps other displays from being mirrored onto this one. Display
        // callbacks go to the worker handler.
        virtualDisplay = mediaProjection.createVirtualDisplay("Screenshot_", width, height, dpi,  DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY|DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, handler);
        // The listener runs on the worker thread, so the sleeps in acquireImage and the file
        // writing do not block the thread that created this object.
        imageReader.setOnImageAvailableListener(new ImageAvailableHandler(), handler);
    }


    /**
     * Tries up to three rounds: at once, after 68 ms, and again after 36 more ms, about 104 ms of
     * waiting in all. Each round prefers the newest frame and falls back to the next one. It
     * returns null if every round fails.
     */
    private Image acquireImage(){
        Image image = imageReader.acquireLatestImage();
        if(image==null){
            image = imageReader.acquireNextImage();
        }

        if(image==null){
            try {
                Thread.sleep(68);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            image = imageReader.acquireLatestImage();
            if(image==null){
                image = imageReader.acquireNextImage();
            }
            if(image==null){
                try {
                    Thread.sleep(36);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                image = imageReader.acquireLatestImage();
                if(image==null){
                    image = imageReader.acquireNextImage();
                }
            }
        }

        return image;
    }

    class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {

        private ImageAvailableHandler() {}

        @Override
        public void onImageAvailable(ImageReader reader) {

            Bitmap bitmap = null;

            Image image = acquireImage();

            if(image==null){
                Toast.makeText(context,"image is null, please try again later",Toast.LENGTH_SHORT).show();
                releaseVirtualDisplay();
                stopProjection();
                reader.close();
            }else {
                // The saving flag is never reset, so at most one image per instance is converted
                // and saved.
                if (!saving) {
                    saving = true;
                    bitmap = imageToBitmap(image);
                    try {
                        saveBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context,"Save image fail, please try again later",Toast.LENGTH_SHORT).show();
                        releaseVirtualDisplay();
                        stopProjection();
                    }
                }
                // Closing the reader also frees the acquired image and its buffers. The bitmap is
                // recycled because it has already been written to the file.
                reader.close();
                if(bitmap!=null){
                    bitmap.recycle();
                }
            }

            // The listener is notified once, whether or not an image was obtained, and the
            // worker thread then ends.
            if(listener!=null) {
                listener.onFinish();
            }
            // quitSafely lets messages already queued on the worker thread finish before its
            // Looper stops.
            handler.getLooper().quitSafely();

        }
    }

    /**
     * Called once per instance: after the capture attempt, or when the projection could not be
     * started.
     */
    public interface FinishListener {
        void onFinish();
    }

}
