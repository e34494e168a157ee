/*
 * Immutable video settings from which ScreenRecorder's video encoder builds its format. width and
 * height are public; the other fields are package-private.
 */
package com.branonia.screenrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Video settings of one recording. An empty codec name lets the platform pick an encoder for the
 * mime type.
 */
public class Recorder {
    public final int width;
    public final int height;
    final int bitrate;
    final int frameRate;
    final int iFrameInterval;
    final String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    public Recorder(int width, int height, int bitrate, int frameRate, int iFrameInterval,
                    String codecName, String mimeType,
                    MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    /**
     * Format for an encoder fed from its input surface. A null profile level (the "Default"
     * choice) leaves profile and level to the encoder.
     */
    MediaFormat createFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // COLOR_FormatSurface tells the encoder its input comes from a Surface, which the virtual
        // display draws into, and not from byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Seconds between key frames; for example, 1 at 30 fps gives a key frame about every 30
        // frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        if (codecProfileLevel != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
        }
        return format;
    }
}
