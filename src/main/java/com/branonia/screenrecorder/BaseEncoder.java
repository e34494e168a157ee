/*
 * Lifecycle of one encoder. A subclass supplies the format; prepare creates, configures and starts
 * the codec; getCodec hands it to the code that feeds and drains it; release stops and frees it.
 * prepare must run before getCodec is used, because getCodec returns null before prepare and after
 * release.
 */
package com.branonia.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * One started MediaCodec encoder, created by name, or by the format's mime type when the name is
 * empty.
 */
abstract class BaseEncoder {

    private final String codecName;
    private MediaCodec codec;

    BaseEncoder(String codecName) {
        this.codecName = codecName;
    }

    protected abstract MediaFormat createFormat();

    /**
     * Runs after configure and before start.
     */
    protected void configureCodec(MediaCodec codec) {
    }

    void prepare() throws IOException {
        MediaFormat format = createFormat();
        codec = codecName == null || codecName.isEmpty()
                ? MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME))
                : MediaCodec.createByCodecName(codecName);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        configureCodec(codec);
        codec.start();
    }

    MediaCodec getCodec() {
        return codec;
    }

    public void release() {
        if (codec != null) {
            try {
                // Example: if prepare fails in configure, a codec is left created but not started;
                // its stop error is swallowed so that release still frees it.
                codec.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            codec.release();
            codec = null;
        }
    }
}
