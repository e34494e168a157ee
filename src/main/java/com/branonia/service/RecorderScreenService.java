/*
 * A started foreground service that records the screen to an MP4 file or takes one screenshot,
 * driven by three intent actions. A start request reuses or creates a MediaProjection from the
 * consent result carried in the intent. It builds video and optional audio settings from stored
 * preferences, sizes a virtual display to match, and hands both to a ScreenRecorder. A second
 * start request while recording acts as stop. The projection, virtual display and recorder live in
 * fields across requests and are torn down together when the projection ends or the service is
 * destroyed. Finished files are announced to the media scanner and failed ones are deleted.
 */
package com.branonia.service;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.screenrecorder.AudioConfig;
import com.branonia.screenrecorder.RecorderNotification;
import com.branonia.screenrecorder.ScreenRecorder;
import com.branonia.screenrecorder.Recorder;
import com.branonia.screenrecorder.RecorderTypes;
import com.branonia.screenrecorder.ScreenshotCapture;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecorderScreenService extends Service {

    private String TAG = "RecorderScreenService-----";
    private MediaProjection mediaProjection;
    private Context context;
    private ScreenRecorder recorder;
    private RecorderNotification notification;
    private VirtualDisplay virtualDisplay;
    /**
     * Screen density, set in getVideoResolution and then used to create or resize the virtual
     * display.
     */
    private int densityDpi;
    private AppPreferences preferences;
    /**
     * Read once in onCreate, so a later change to the preference takes effect only after the
     * service is created again.
     */
    private boolean audioEnabled;
    /**
     * Fires when the projection is ended from outside, so the recorder is not left running without
     * it, and the next recording gets a new projection and display.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            if (recorder != null) {
                releaseRecorder();
            }
            mediaProjection = null;
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
        }
    };

    /**
     * Long side over short side, so the result is at least 1 in either orientation; a 1000x1500
     * screen gives 1.5.
     */
    private float getAspectRatio(DisplayMetrics metrics) {
        float w = metrics.widthPixels;
        float h = metrics.heightPixels;
        return w > h ? (w / h) : (h / w);
    }

    /**
     * Scales the short side by the ratio, then rounds down to a multiple of 16. For 500 at ratio
     * 1.5: 750, 750 / 16 = 46, giving 736. A product under 16 has quotient 0 and is returned
     * unrounded; 10 at 1.5 gives 15.
     */
    private int alignDimension(int value, float aspectRatio) {
        int newValue = (int) (value * aspectRatio);
        int remaining = newValue / 16;
        if (remaining != 0) {
            newValue = remaining * 16;
        }

        return newValue;
    }

    private VirtualDisplay obtainVirtualDisplay(MediaProjection mp, Recorder videoConfig) {
        // One virtual display is created per projection and reused by later recordings; it is
        // released when the projection ends or in onDestroy. densityDpi must already have been
        // set by getVideoResolution.
        if (virtualDisplay == null) {
            virtualDisplay = mp.createVirtualDisplay("ScreenRecorder-display0",//NON-NLS
                    videoConfig.width, videoConfig.height, densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    null, null, null);
        } else {
            // resize if size not matched
            Point size = new Point();
            virtualDisplay.getDisplay().getSize(size);
            if (size.x != videoConfig.width || size.y != videoConfig.height) {
                virtualDisplay.resize(videoConfig.width, videoConfig.height, densityDpi);
            }
        }
        return virtualDisplay;
    }

    private ScreenRecorder startRecorder(MediaProjection mp, Recorder videoConfig, AudioConfig audioConfig,
                                         File output) {
        VirtualDisplay virtualDisplay = obtainVirtualDisplay(mp, videoConfig);
        // A stored position of 0 selects the microphone; any other value selects internal audio.
        RecorderTypes.AudioSource audioSource = PreferenceHelper.getInt(preferences,
                "SCREEN_RECORDER_AUDIO_SOURCE_POSITION", 0) == 0
                ? RecorderTypes.AudioSource.MIC
                : RecorderTypes.AudioSource.INTERNAL_AUDIO;

        ScreenRecorder recorder = new ScreenRecorder(mp, videoConfig, audioConfig, virtualDisplay,
                output.getAbsolutePath(), audioSource);
        recorder.setCallback(new ScreenRecorder.ScreenRecorderListener() {

            // Baseline taken from the first positive progress report; the elapsed time is measured
            // from it.
            long startTime = 0;

            @Override
            public void onStart() {
                Log.d(TAG, "onStart: mNotifications.recording");
                notification.showRecordingTime(0L);
            }

            @Override
            public void onProgress(long progress) {
                // A report of zero or less leaves the baseline unset, so the next positive report
                // becomes it. With a baseline of 5000 and a report of 12000, the notification
                // shows 7.
                if (startTime <= 0) {
                    startTime = progress;
                }
                long time = (progress - startTime) / 1000;
                notification.showRecordingTime(time);
            }

            @Override
            public void onStop(Throwable error) {
                // Releasing first clears the notification and the recorder field, so a new
                // recording can start whether this one succeeded or failed.
                releaseRecorder();
                if (error != null) {
                    error.printStackTrace();
                    // A failed recording leaves a partial file, which is removed instead of
                    // announced.
                    output.delete();
                } else {
                    // A completed file is announced to the media scanner so media apps can list
                    // it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setData(Uri.fromFile(output));
                    RecorderScreenService.this.sendBroadcast(intent);
                }
            }
        });
        return recorder;
    }

    /**
     * Called once from onCreate; every other method relies on the preferences and notification set
     * here, so it must run before any start command is handled.
     */
    private void initialize() {
        context = this;
        preferences = AppUtils.getPreferences(context);
        notification = new RecorderNotification(context);
        audioEnabled = PreferenceHelper.getBoolean(preferences,
                "SCREEN_RECORDER_WITH_AUDIO", false);
    }

    /**
     * Returns at once when no recording is active, which lets onDestroy and the stop action call
     * it without checking first.
     */
    private void finishRecording(Context context) {
        if (recorder == null) return;
        // The saved path is read before releaseRecorder, which sets the recorder field to null.
        String recordedFile = recorder.getSavedPath();
        final File file = new File(recordedFile);
        releaseRecorder();
        Toast.makeText(context, getString(R.string.recorder_stopped_saved_file)
                + " " + file, Toast.LENGTH_LONG).show();
        // notify media scanner a new file has been created
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + recordedFile)));
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
        try {
            // disable detecting FileUriExposure on public file
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } finally {
            StrictMode.setVmPolicy(vmPolicy);
        }
    }

    private void startRecordingFromIntent(Intent launchData) {
        // A start request during a recording acts as a toggle and stops that recording instead.
        if (recorder != null) {
            Log.d(TAG, "doRecord: mRecorder != null");
            finishRecording(context);
        } else {
            // Check that we have the SD card writing permission before starting to actually record.
            if (hasRequiredPermissions()) {
                Log.d(TAG, "doRecord: mRecorder == null");
                // The projection is built from launch data once, and again after it has ended.
                // Later starts reuse it and ignore their own launch data.
                if (mediaProjection == null) {
                    MediaProjectionManager projectionManager = (MediaProjectionManager)
                            getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK,
                            launchData);
                    // The Handler is bound to the current thread's looper, which for
                    // onStartCommand is the main thread, so onStop runs there.
                    mediaProjection.registerCallback(projectionCallback, new Handler());
                }
                createRecorder(mediaProjection);
            }
        }
    }

    /**
     * Builds the settings, picks the output file and starts the recorder; audio settings of null
     * are passed on as they are.
     */
    private void createRecorder(MediaProjection mediaProjection) {
        Recorder videoConfig = createVideoConfig();
        AudioConfig audioConfig = createAudioConfig(); // audio can be null (disabled)
        // Nothing is created or started when no video settings are produced.
        if (videoConfig == null) {
            return;
        }
        final File dir = getOutputDirectory();
        // A directory that is missing and cannot be created is handled like a denied storage
        // permission, which also stops the service.
        if (!dir.exists() && !dir.mkdirs()) {
            onPermissionDenied();
            return;
        }
        // The name carries a local timestamp and the final size, so a 1280x720 recording ends in
        // "-1280x720.mp4"; the US locale keeps the digits ASCII.
        final String fileName = "Screenshots-"
                + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date())
                + "-" + videoConfig.width + "x" + videoConfig.height + ".mp4";//NON-NLS
        final File file = new File(dir, fileName);
        Log.d("@@", "Create recorder with :" + videoConfig + " \n " + audioConfig + "\n " + file);
        recorder = startRecorder(mediaProjection, videoConfig, audioConfig, file);
        // Permissions are checked again just before starting; on failure onPermissionDenied
        // releases the recorder that was just built.
        if (hasRequiredPermissions()) {
            startRecording();
        } else {
            // should not be here
            onPermissionDenied();
        }
    }

    private void startCaptureScreen(Intent launchData) {
        // The lambda given to ScreenshotCapture stops this service and asks for the floating icon
        // to be shown again.
        new ScreenshotCapture(this, launchData, Activity.RESULT_OK, () -> {
            stopRecordingService();
        });
    }

    /**
     * Combines the results with bitwise OR: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1,
     * so any denial makes the result non-zero. The audio permission counts only when recording
     * with audio; storage is always checked.
     */
    private boolean hasRequiredPermissions() {
        final PackageManager pm = getPackageManager();
        final String packageName = getPackageName();
        int granted = audioEnabled
                ? pm.checkPermission(Manifest.permission.RECORD_AUDIO, packageName)
                : PackageManager.PERMISSION_GRANTED;
        granted |= pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    private Recorder createVideoConfig() {
        final String codec = PreferenceHelper.getString(preferences,
                "SCREEN_RECORDER_VIDEO_ENCODER", "");
        Log.d(TAG, "createVideoConfig: codec : " + codec);
        if (codec == null) return null;// no selected codec ??

        final int[] selectedWidthAndHeight = getResolutionSize();
        // the shorter side is the width in portrait, the height in landscape
        int orientation = context.getResources().getConfiguration().orientation;
        // getResolutionSize returns the short side first, e.g. {500, 736}; portrait then gives
        // width 500 and height 736, landscape gives 736x500.
        int index = orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
        final int width = selectedWidthAndHeight[index ^ 1];
        final int height = selectedWidthAndHeight[index];
        final int frameRate = getFrameRate();
        final int iFrameInterval = getIFrameInterval();
        final int bitrate = getVideoBitrate();
        final MediaCodecInfo.CodecProfileLevel codecProfile = getVideoProfileLevel();
        // The MIME type is fixed to H.264 whatever encoder name is stored.
        return new Recorder(width, height, bitrate, frameRate, iFrameInterval,
                codec, "video/avc",
                codecProfile);
    }

    private AudioConfig createAudioConfig() {
        // Disabled audio, or an empty encoder preference, yields null, so no audio settings are
        // passed on.
        if (!audioEnabled) return null;
        final String codec = PreferenceHelper.getString(preferences,
                "SCREEN_RECORDER_AUDIO_ENCODER", "");
        if (codec == null || codec.isEmpty()) return null; // no selected codec ??

        final int bitrate = getAudioBitrate();
        final int samplingRate = getAudioSampleRate();
        final int channelCount = getAudioChannels();
        final int profile = getAudioProfile();
        return new AudioConfig(codec, MediaFormat.MIMETYPE_AUDIO_AAC, bitrate, samplingRate,
                channelCount, profile);

    }

    /**
     * Can run more than once: a second call finds the field null and only clears the notification
     * again.
     */
    private void releaseRecorder() {
        notification.clear();
        if (recorder != null) {
            recorder.quit();
        }
        recorder = null;
    }

    /**
     * Movies/Screenshots on shared external storage; createRecorder creates it when it is absent.
     */
    private static File getOutputDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "Screenshots");
    }

    private void startRecording() {
        if (recorder == null) return;
        recorder.start();
    }

    /**
     * Cancels through the normal stop path by sending the stop action to this same service, which
     * finishes any recording and stops the service; the release below covers a recorder that is
     * already built.
     */
    private void onPermissionDenied() {
        Toast.makeText(this, getString(R.string.permission_denied_screen_recorder_cancel),
                Toast.LENGTH_SHORT)
                .show();
        Intent i = new Intent(context, RecorderScreenService.class);
        i.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.stop_recorder");
        context.startService(i);
        if (recorder == null) return;
        releaseRecorder();
    }

    private String getVideoResolution() {
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Real metrics cover the full physical display, including the system bar areas, so the
        // ratio matches the whole screen.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        densityDpi = metrics.densityDpi;

        // Get video output resolution
        String savedHeight = PreferenceHelper.getString(preferences, "SCREEN_RECORDER_VIDEO_RESOLUTION", null);
        // A stored value that is not a plain integer makes parseInt throw NumberFormatException.
        int selectedHeight = Integer.parseInt(savedHeight != null ? savedHeight : getResources().
                getStringArray(R.array.resolutionValues)[PreferenceHelper.getInt(preferences,
                        "SCREEN_RECORDER_VIDEO_RESOLUTION_POSITION", 1)]);

        // Get screen aspect ratio
        final float scaleAspectRatio = getAspectRatio(metrics);
        // The saved size, or else resolutionValues at the stored position (default 1), is the
        // short side; the long side follows the real screen ratio.
        int selectedWidth = alignDimension(selectedHeight, scaleAspectRatio);
        // Returned as long side x short side, e.g. "736x500" for a short side of 500 at ratio 1.5.
        return selectedWidth + "x" + selectedHeight;
    }

    private int[] getResolutionSize() {
        final String resolution = getVideoResolution();
        Log.d(TAG, "getSelectedWithHeight: " + resolution);
        final String[] parts = resolution.split("x");
        if (parts.length != 2) throw new IllegalArgumentException();
        // The order is swapped: "736x500" yields {500, 736}, short side first.
        return new int[]{Integer.parseInt(parts[1]), Integer.parseInt(parts[0])};
    }

    private int getFrameRate() {
        String frameRate = PreferenceHelper.getString(preferences,
                "SCREEN_RECORDER_VIDEO_FRAME_RATE", "30");
        // Frame rate, I-frame interval and video bitrate are stored as strings; a non-numeric
        // value throws here.
        return Integer.parseInt(frameRate);
    }

    private int getIFrameInterval() {
        String iFrameInterval = PreferenceHelper.getString(preferences,
                "SCREEN_RECORDER_VIDEO_IFRAME_INTERVAL", "1");
        return Integer.parseInt(iFrameInterval);
    }

    private int getVideoBitrate() {
        String bitrate = PreferenceHelper.getString(preferences,
                "SCREEN_RECORDER_VIDEO_BITRATE", "6000");
        // The stored value is in kbps: the default "6000" becomes 6000000.
        return Integer.parseInt(bitrate) * 1000; // convert to bps
    }

    private MediaCodecInfo.CodecProfileLevel getVideoProfileLevel() {
        final String videoProfileLevel = PreferenceHelper.getString(preferences,
                "SCREEN_RECORDER_VIDEO_AVCPROFILE", "Default");
        return AppUtils.parseProfileLevel(videoProfileLevel);
    }

    private int getAudioBitrate() {
        int bitrate = PreferenceHelper.getInt(preferences,
                "SCREEN_RECORDER_AUDIO_BITRATE", 320);
        // Unlike the video bitrate, this is stored as an int; the default 320 becomes 320000.
        return bitrate * 1000; // convert to bps
    }

    private int getAudioSampleRate() {
        int samplingRate = PreferenceHelper.getInt(preferences,
                "SCREEN_RECORDER_AUDIO_SAMPLE_RATE", 44100);
        return samplingRate;
    }

    private int getAudioProfile() {
        String aacProfile = PreferenceHelper.getString(preferences,
                "SCREEN_RECORDER_AUDIO_AACPROFILE", "Default");// AAC specific profile
        MediaCodecInfo.CodecProfileLevel profile = AppUtils.parseProfileLevel(aacProfile);
        // When the stored profile cannot be parsed into a profile level, AAC Main is used.
        return profile == null ? MediaCodecInfo.CodecProfileLevel.AACObjectMain : profile.profile;
    }

    private int getAudioChannels() {
        String channel = PreferenceHelper.getString(preferences,
                "SCREEN_RECORDER_AUDIO_CHANNEL", "1");// Mono
        // The default "1" means one channel.
        return Integer.parseInt(channel);
    }

    /**
     * Ends a screenshot session: clears the notification, leaves the foreground state and stops
     * the service, then asks EasyTouchService to show its floating icon again.
     */
    private void stopRecordingService() {
        // Stop ScreenShot Service
        notification.clear();/*Cancel notification*/
        stopForeground(true);
        stopSelf();
        // show float icon
        Intent showFloatIcon = new Intent(context, EasyTouchService.class);
        showFloatIcon.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.show.float.icon");
        startService(showFloatIcon);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: ");
        // Binding is not supported; the service is only started with intents.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        super.onCreate();
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recording still running, as when a screenshot ends the service, is finished first.
        finishRecording(this);
        if (virtualDisplay != null) {
            // The surface is detached before release so the display stops rendering into it.
            virtualDisplay.setSurface(null);
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            // The callback is removed before stop() so its onStop does not run a second teardown
            // on fields that are being cleared here.
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: " + intent.getAction());
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.start_recorder")) {
                // Foreground state with notification id 8191 is entered before the projection is
                // obtained; both start actions share that id, so they update one notification.
                startForeground(8191, notification.buildNotification());
                // The extra is the screen-capture consent result Intent; it is used only when no
                // projection exists yet.
                startRecordingFromIntent(intent.getParcelableExtra("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_recorder_intent_data"));
            } else if (intent.getAction().equalsIgnoreCase("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.stop_recorder")) {
                // Other components are told to update their icon before the recording is finished
                // and the service stops.
                AppUtils.sendBroadcastAction("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonrequest_update_icon_when_stop_recorder", context);
                finishRecording(RecorderScreenService.this);
                stopForeground(true);
                stopSelf();
            } else if (intent.getAction().equalsIgnoreCase("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.start_capture_screen")) {
                startForeground(8191, notification.buildNotification());
                startCaptureScreen(intent.getParcelableExtra("cleanerstudio.easytouch.assistivetouch.virtualhomebuttonmy_capture_screen_intent_data"));
            }
        }
        // The system does not restart the service after killing it; recording resumes only with a
        // new start intent.
        return START_NOT_STICKY;
    }
}
