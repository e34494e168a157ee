/*
 * Supplies what the recorder and screenshot tests need from the device under Robolectric. It adds
 * encoder entries to the shadow codec list, builds an Intent shaped like the system's
 * screen-capture consent result, and shadows MediaCodec so it returns an input surface.
 * projectionGrant ties a Binder token to a dynamic proxy of IMediaProjection. Every start call on
 * any such proxy appends its callback to the static projectionCallbacks list, which tests read by
 * index and must clear themselves.
 */
package com.branonia.screenrecorder;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The device's part for the recorder tests: encoders, a projection grant, an encoder surface. */
final class RecorderTestSupport {

    static final String AVC = "OMX.device.avc.encoder";
    static final String AAC = "OMX.device.aac.encoder";

    private RecorderTestSupport() {
    }

    /** Through these the system tells each granted projection, in order, that it has ended. */
    static final List<IMediaProjectionCallback> projectionCallbacks = new ArrayList<>();

    static void addEncoders() {
        addEncoder(AVC, MediaFormat.MIMETYPE_VIDEO_AVC);
        addEncoder(AAC, MediaFormat.MIMETYPE_AUDIO_AAC);
    }

    /**
     * Builds and registers one encoder entry; video entries advertise AVC High profile at level
     * 5.1 and the surface colour format, while audio entries advertise no profile levels and no
     * colour formats.
     */
    static void addEncoder(String name, String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        // Any MIME type starting with "video/" counts as video, so the AVC profile level built
        // below is attached only to video entries.
        boolean video = mime.startsWith("video/");
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format)
                .setIsEncoder(true)
                .setProfileLevels(video ? new MediaCodecInfo.CodecProfileLevel[]{high}
                        : new MediaCodecInfo.CodecProfileLevel[0])
                .setColorFormats(video
                        ? new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}
                        : new int[0])
                .build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name).setIsEncoder(true).setCapabilities(caps).build());
    }

    /** The result data of the system's screen-capture consent, holding a projection token. */
    static Intent projectionGrant() {
        // The token is the IBinder placed in the extras; attachInterface makes queryLocalInterface
        // on it return the proxy, so the projection is used in-process instead of through a remote
        // call.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    // start is the only method whose argument is kept; its first argument is the
                    // callback through which the projection's end is reported.
                    if (method.getName().equals("start")) {
                        projectionCallbacks.add((IMediaProjectionCallback) args[0]);
                    }
                    // Every other call gets its return type's default (false, 0 or 0L), the token
                    // for IBinder results such as asBinder, and null for anything else, including
                    // void methods.
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0
                            : type == long.class ? 0L : type == android.os.IBinder.class ? token : null;
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The binder goes under the platform's EXTRA_MEDIA_PROJECTION key, written out as a
        // literal, so the intent reads like a real consent result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** Robolectric's codec gives no input surface; a device's encoder does. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // Each call returns a new Surface over a SurfaceTexture with texture name 0, which
            // gives the recorder a non-null encoder input.
            return new Surface(new SurfaceTexture(0));
        }
    }
}
