// Stand-in for Media3's androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory: synchronous
// android.media.MediaCodec adapters.
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;
import androidx.annotation.Nullable;
import java.nio.ByteBuffer;

/**
 * Has no createAdapter here and nothing builds SynchronousAdapter; Media3's factory creates
 * adapters, asynchronous ones by default from API 31.
 */
public final class DefaultMediaCodecAdapterFactory implements MediaCodecAdapter.Factory {
    public DefaultMediaCodecAdapterFactory() {}

    private static final class SynchronousAdapter implements MediaCodecAdapter {
        private final MediaCodec codec;

        SynchronousAdapter(MediaCodec codec) {
            this.codec = codec;
        }

        @Override public MediaFormat getOutputFormat() { return codec.getOutputFormat(); }
        @Nullable @Override public ByteBuffer getInputBuffer(int index) { return codec.getInputBuffer(index); }
        @Nullable @Override public ByteBuffer getOutputBuffer(int index) { return codec.getOutputBuffer(index); }
        @Override public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) { codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags); }
        @Override public void releaseOutputBuffer(int index, boolean render) { codec.releaseOutputBuffer(index, render); }
        @Override public void releaseOutputBuffer(int index, long renderTimeStampNs) { codec.releaseOutputBuffer(index, renderTimeStampNs); }
        @Override public void flush() { codec.flush(); }
        @Override public void release() { codec.release(); }
        @Override public void setOutputSurface(Surface surface) { codec.setOutputSurface(surface); }
        @Override public void setParameters(Bundle params) { codec.setParameters(params); }
        @Override public void setVideoScalingMode(int scalingMode) { codec.setVideoScalingMode(scalingMode); }
    }
}
