/*
 * Video encoder whose input is a Surface that the codec creates while it is being configured, with
 * the format taken from the recorder. getInputSurface only works after configureCodec has run, and
 * release frees the surface before the base encoder.
 */
package com.branonia.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.util.Objects;

/**
 * Encoder that takes its input from a Surface created by the codec.
 */
class InputSurfaceEncoder extends BaseEncoder {

    private Recorder recorder;
    private Surface surface;
    InputSurfaceEncoder(Recorder recorder){
        super(recorder.codecName);
        this.recorder = recorder;
    }

    @Override
    protected MediaFormat createFormat(){
        return recorder.createFormat();
    }

    @Override
    protected void configureCodec(MediaCodec codec) {
        // This is the only place the surface is set, so getInputSurface throws
        // NullPointerException until it has run.
        surface = codec.createInputSurface();
    }

    @Override
    public void release() {
        if (surface != null) {
            surface.release();
            // Clearing the field makes a second release skip the surface.
            surface = null;
        }
        super.release();
    }

    Surface getInputSurface(){
        return Objects.requireNonNull(surface, "doesn't prepare()");
    }
}
