/*
 * Runs one recording from start to end on its own worker thread: start spawns the thread, and quit
 * raises a flag and joins it. The worker builds the muxer and encoders and attaches the display
 * surface. It then loops, feeding audio and draining both encoders, until quit; after that it
 * sends end of stream and drains what is left. quit is the only field the caller's thread writes,
 * hence volatile. Release always runs, and the listener then hears onStop with the first error, or
 * null.
 */
package com.branonia.screenrecorder;

import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the virtual display (and, with an AudioConfig, the chosen audio source) into an MP4 on a
 * worker thread. The display draws into the video encoder's input surface; encoded samples go to
 * a MediaMuxer, which starts once every track has its format.
 */
public class ScreenRecorder {

    private final MediaProjection projection;
    private final AudioConfig audioConfig;
    private final VirtualDisplay virtualDisplay;
    private final String path;
    private final RecorderTypes.AudioSource audioSource;
    private final InputSurfaceEncoder videoEncoder;
    private BaseEncoder audioEncoder;
    private AudioRecord audioRecord;
    /** Bytes one read takes, so a blocking read never holds up the video for long. */
    private int audioChunk;
    private MediaMuxer muxer;
    /**
     * Each is -1 until its encoder reports an output format; drain writes to whichever of these
     * belongs to the encoder.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * False until every needed track exists; writeSampleData is not allowed before start, so write
     * queues samples in pending until then.
     */
    private boolean muxerStarted;
    /** Samples encoded before the muxer started, written once it starts. */
    private final List<Object[]> pending = new ArrayList<>();
    private ScreenRecorderListener callback;
    private Thread worker;
    /**
     * Checked once per loop pass, so the loop ends within one pass after quit sets it.
     */
    private volatile boolean quit;

    public ScreenRecorder(MediaProjection projection, Recorder videoConfig, AudioConfig audioConfig,
                          VirtualDisplay virtualDisplay, String path,
                          RecorderTypes.AudioSource audioSource) {
        this.projection = projection;
        this.audioConfig = audioConfig;
        this.virtualDisplay = virtualDisplay;
        this.path = path;
        this.audioSource = audioSource;
        videoEncoder = new InputSurfaceEncoder(videoConfig);
    }

    public void setCallback(ScreenRecorderListener callback) {
        this.callback = callback;
    }

    public String getSavedPath() {
        return path;
    }

    public void start() {
        worker = new Thread(this::record, "ScreenRecorder");
        worker.start();
    }

    /**
     * Ends the recording. From another thread it waits until the file is finished and onStop has
     * been told.
     */
    public void quit() {
        quit = true;
        // Skips the join on the worker thread itself, because a callback that calls quit would
        // otherwise wait for its own thread forever.
        if (worker != null && worker != Thread.currentThread()) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record() {
        Throwable error = null;
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            videoEncoder.prepare();
            if (audioConfig != null) {
                audioEncoder = new BaseEncoder(audioConfig.codecName) {
                    @Override
                    protected MediaFormat createFormat() {
                        return audioConfig.createFormat();
                    }
                };
                audioEncoder.prepare();
                audioRecord = createAudioRecord();
                // A failed AudioRecord reports a state other than STATE_INITIALIZED instead of
                // throwing; this turns that state into an error the catch records.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("AudioRecord not initialized");
                }
                audioRecord.startRecording();
            }
            virtualDisplay.setSurface(videoEncoder.getInputSurface());
            if (callback != null) callback.onStart();
            while (!quit) {
                feedAudio(false);
                // Without audio the video wait paces the loop; with it, the blocking read does.
                drain(videoEncoder, audioEncoder == null ? 10_000 : 0);
                drain(audioEncoder, 0);
            }
            // Surface input has no buffers to queue, so the end of the video stream is signalled
            // on the codec instead.
            videoEncoder.getCodec().signalEndOfInputStream();
            // Queues an empty buffer flagged end of stream, waiting up to 100 ms for a free slot.
            // If no slot frees up, the audio drain below ends on its timeout instead.
            feedAudio(true);
            drain(videoEncoder, 100_000);
            drain(audioEncoder, 100_000);
            // No output format ever arrived, so the file has no tracks; this counts as a failure.
            if (!muxerStarted) throw new IllegalStateException("encoder gave no output");
        } catch (Exception e) {
            error = e;
        }
        // Runs after success and after failure alike; an earlier error wins over one raised while
        // stopping the muxer.
        error = release(error);
        if (callback != null) callback.onStop(error);
    }

    private AudioRecord createAudioRecord() {
        int channelMask = audioConfig.channelCount == 2
                ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(audioConfig.sampleRate)
                .setChannelMask(channelMask)
                .build();
        // The platform minimum sets the size of one read; the record buffer is twice that, so one
        // chunk can fill while the other is being read.
        audioChunk = AudioRecord.getMinBufferSize(audioConfig.sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = 2 * audioChunk;
        // Playback capture needs the projection and API 29; on older releases INTERNAL_AUDIO falls
        // through to the microphone.
        if (audioSource == RecorderTypes.AudioSource.INTERNAL_AUDIO
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AudioPlaybackCaptureConfiguration capture =
                    new AudioPlaybackCaptureConfiguration.Builder(projection)
                            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                            .addMatchingUsage(AudioAttributes.USAGE_GAME)
                            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                            .build();
            return new AudioRecord.Builder().setAudioPlaybackCaptureConfig(capture)
                    .setAudioFormat(format).setBufferSizeInBytes(bufferSize).build();
        }
        return new AudioRecord(MediaRecorder.AudioSource.MIC, audioConfig.sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    /**
     * Reads PCM into a free input buffer of the audio encoder, stamped with the monotonic clock
     * that the surface frames use too; the last call queues the end of the stream.
     */
    private void feedAudio(boolean end) {
        if (audioEncoder == null) return;
        MediaCodec codec = audioEncoder.getCodec();
        // Waits 10 ms for a free input buffer inside the loop and 100 ms for the final one; with
        // no buffer free, this pass sends nothing.
        int index = codec.dequeueInputBuffer(end ? 100_000 : 10_000);
        if (index < 0) return;
        ByteBuffer buffer = codec.getInputBuffer(index);
        // Reads at most one chunk, also capped by the room left in the buffer; the end call reads
        // nothing.
        int read = end ? 0 : audioRecord.read(buffer, Math.min(buffer.remaining(), audioChunk));
        // A negative read result is queued as an empty buffer; the time stamp is taken after the
        // read, in microseconds.
        codec.queueInputBuffer(index, 0, Math.max(read, 0), System.nanoTime() / 1000,
                end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    /**
     * Takes what the encoder has ready, waiting up to timeoutUs for each buffer, until none is
     * left or the end of the stream is seen.
     */
    private void drain(BaseEncoder encoder, long timeoutUs) {
        if (encoder == null) return;
        MediaCodec codec = encoder.getCodec();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = codec.dequeueOutputBuffer(info, timeoutUs);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The encoder's output format arrives before its first data and becomes a muxer
                // track; the track id goes to whichever encoder this is.
                int track = muxer.addTrack(codec.getOutputFormat());
                if (encoder == videoEncoder) {
                    videoTrack = track;
                } else {
                    audioTrack = track;
                }
                startMuxerWhenReady();
            } else if (index >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Codec config buffers are skipped because the format passed to addTrack already
                // carries that data; empty buffers, such as a bare end of stream, have nothing to
                // write.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    write(encoder == videoEncoder ? videoTrack : audioTrack,
                            codec.getOutputBuffer(index), info);
                }
                // Released after the write because by then the muxer or the pending copy has
                // finished with the buffer.
                codec.releaseOutputBuffer(index, false);
                if (end) return;
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
        }
    }

    private void startMuxerWhenReady() {
        // With audio, both tracks must exist before start; without audio, video alone is enough.
        // No track can be added once the muxer has started.
        if (videoTrack < 0 || (audioEncoder != null && audioTrack < 0)) return;
        muxer.start();
        muxerStarted = true;
        // Pending samples are written in the order they arrived and before any new sample, so each
        // track's time stamps keep rising.
        for (Object[] sample : pending) {
            writeSample((Integer) sample[0], (ByteBuffer) sample[1],
                    (MediaCodec.BufferInfo) sample[2]);
        }
        pending.clear();
    }

    private void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (muxerStarted) {
            writeSample(track, data, info);
            return;
        }
        // Through Buffer, as ByteBuffer's own position/limit/flip exist only from API 28.
        ((Buffer) data).limit(info.offset + info.size);
        ((Buffer) data).position(info.offset);
        // The output buffer goes back to the codec right after this call, so its bytes must be
        // copied out first.
        ByteBuffer copy = ByteBuffer.allocate(info.size).put(data);
        ((Buffer) copy).flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        pending.add(new Object[]{track, copy, copyInfo});
    }

    private void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        muxer.writeSampleData(track, data, info);
        if (track == videoTrack && callback != null) {
            callback.onProgress(info.presentationTimeUs);
        }
    }

    /**
     * Detaches the display (it outlives the recorder) and frees the encoders, the audio source and
     * the muxer. Returns the first error.
     */
    private Throwable release(Throwable error) {
        // Detaches first, so the display stops drawing into a surface whose encoder is about to be
        // freed.
        virtualDisplay.setSurface(null);
        videoEncoder.release();
        if (audioEncoder != null) audioEncoder.release();
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
        }
        if (muxer != null) {
            try {
                // Stops only after a start, since stopping a muxer that never started throws;
                // release runs in either case.
                if (muxerStarted) muxer.stop();
            } catch (IllegalStateException e) {
                if (error == null) error = e;
            }
            muxer.release();
        }
        return error;
    }

    public interface ScreenRecorderListener {
        void onStart();

        /**
         * @param presentationTimeUs time stamp of the last written video frame
         */
        void onProgress(long presentationTimeUs);

        void onStop(Throwable error);
    }
}
