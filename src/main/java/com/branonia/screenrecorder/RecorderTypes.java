/*
 * Holds the recorder's enum choices; the private constructor keeps the class from being
 * instantiated.
 */
package com.branonia.screenrecorder;

/**
 * Choices the recorder is started with.
 */
public final class RecorderTypes {

    private RecorderTypes() {
    }

    /**
     * MIC records the microphone; INTERNAL_AUDIO captures what other apps play (API 29+).
     */
    public enum AudioSource {
        MIC, INTERNAL_AUDIO
    }
}
