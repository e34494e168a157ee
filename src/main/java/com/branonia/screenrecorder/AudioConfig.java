/*
 * Immutable audio settings that ScreenRecorder reads both for the encoder format and for its
 * AudioRecord. createFormat builds an audio MediaFormat from the mime type, sample rate and
 * channel count, then adds the AAC profile and bitrate. codecName is used separately, to choose
 * the encoder by name.
 */
package com.branonia.screenrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Audio settings of one recording: encoder, bitrate in bps, sample rate in Hz, channel count and
 * AAC profile.
 */
public class AudioConfig {
    final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;
    final int profile;

    public AudioConfig(String codecName, String mimeType, int bitRate, int sampleRate,
                       int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }

    MediaFormat createFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }
}
