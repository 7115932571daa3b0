// Stand-in for Media3's androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory: synchronous
// android.media.MediaCodec adapters.
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;
import androidx.annotation.Nullable;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class DefaultMediaCodecAdapterFactory implements MediaCodecAdapter.Factory {

    public DefaultMediaCodecAdapterFactory() {}

    public DefaultMediaCodecAdapterFactory forceEnableAsynchronous() { return this; }

    public DefaultMediaCodecAdapterFactory forceDisableAsynchronous() { return this; }

    @Override
    public MediaCodecAdapter createAdapter(MediaCodecAdapter.Configuration configuration) throws IOException {
        MediaCodec codec = MediaCodec.createByCodecName(configuration.codecInfo.name);
        try {
            codec.configure(configuration.mediaFormat, configuration.surface, configuration.crypto, configuration.flags);
            codec.start();
        } catch (RuntimeException e) {
            codec.release();
            throw e;
        }
        return new SynchronousAdapter(codec);
    }

    private static final class SynchronousAdapter implements MediaCodecAdapter {
        private final MediaCodec codec;

        SynchronousAdapter(MediaCodec codec) {
            this.codec = codec;
        }

        @Override public int dequeueInputBufferIndex() { return codec.dequeueInputBuffer(0); }
        @Override public int dequeueOutputBufferIndex(MediaCodec.BufferInfo bufferInfo) { return codec.dequeueOutputBuffer(bufferInfo, 0); }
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
