// Stand-in for Media3's androidx.media3.exoplayer.source.ProgressiveMediaExtractor.
package androidx.media3.exoplayer.source;

import android.net.Uri;
import androidx.media3.common.DataReader;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Media3's interface also declares disableSeekingOnMp3Streams, which is absent here.
 */
public interface ProgressiveMediaExtractor {
    /** Creates extractors for a player. */
    interface Factory {
        ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId playerId);
    }

    void init(DataReader dataReader, Uri uri, Map<String, List<String>> responseHeaders, long position, long length,
              ExtractorOutput output) throws IOException;

    void release();

    long getCurrentInputPosition();

    void seek(long position, long seekTimeUs);

    int read(PositionHolder positionHolder) throws IOException;
}
