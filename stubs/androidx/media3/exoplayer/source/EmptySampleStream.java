// Stand-in for Media3's androidx.media3.exoplayer.source.EmptySampleStream: always at end of stream.
package androidx.media3.exoplayer.source;

import androidx.media3.common.C;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;

public final class EmptySampleStream implements SampleStream {
    @Override public boolean isReady() { return true; }
    @Override public void maybeThrowError() {}

    @Override
    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
        buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
        return C.RESULT_BUFFER_READ;
    }

    @Override public int skipData(long positionUs) { return 0; }
}
