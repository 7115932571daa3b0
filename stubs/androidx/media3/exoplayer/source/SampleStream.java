// Stand-in for Media3's androidx.media3.exoplayer.source.SampleStream.
package androidx.media3.exoplayer.source;

import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import java.io.IOException;

public interface SampleStream {
    int FLAG_PEEK = 1;
    int FLAG_REQUIRE_FORMAT = 1 << 1;
    int FLAG_OMIT_SAMPLE_DATA = 1 << 2;

    boolean isReady();

    void maybeThrowError() throws IOException;

    int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags);

    int skipData(long positionUs);
}
