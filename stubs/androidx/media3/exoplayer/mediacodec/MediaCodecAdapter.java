// Stand-in for Media3's androidx.media3.exoplayer.mediacodec.MediaCodecAdapter (+ Configuration, Factory).
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import java.nio.ByteBuffer;

public interface MediaCodecAdapter {
    /** What a codec is created with. */
    final class Configuration {
        public final MediaCodecInfo codecInfo;
        public final MediaFormat mediaFormat;
        public final Format format;
        @Nullable public final Surface surface;
        @Nullable public final MediaCrypto crypto;
        public final int flags;

        /**
         * Private with no static creators in this stub, unlike Media3's createForAudioDecoding and
         * createForVideoDecoding.
         */
        private Configuration(MediaCodecInfo codecInfo, MediaFormat mediaFormat, Format format, @Nullable Surface surface,
                              @Nullable MediaCrypto crypto, int flags) {
            this.codecInfo = codecInfo;
            this.mediaFormat = mediaFormat;
            this.format = format;
            this.surface = surface;
            this.crypto = crypto;
            this.flags = flags;
        }
    }

    /** Creates adapters. */
    interface Factory {
        /**
         * Declares no createAdapter here, unlike Media3's Factory, so no adapter comes from it.
         */
        Factory DEFAULT = new DefaultMediaCodecAdapterFactory();
    }

    /** Told when an output frame is rendered. */
    interface OnFrameRenderedListener {
    }

    MediaFormat getOutputFormat();

    @Nullable
    ByteBuffer getInputBuffer(int index);

    @Nullable
    ByteBuffer getOutputBuffer(int index);

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);

    void releaseOutputBuffer(int index, boolean render);

    void releaseOutputBuffer(int index, long renderTimeStampNs);

    void flush();

    void release();

    void setOutputSurface(Surface surface);

    void setParameters(Bundle params);

    void setVideoScalingMode(int scalingMode);
}
