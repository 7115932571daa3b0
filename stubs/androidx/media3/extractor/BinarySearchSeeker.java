// Stand-in for Media3's androidx.media3.extractor.BinarySearchSeeker, as far as the app uses it: the callback that
// reads a timestamp near a byte position (TimestampSeeker) and the answers it gives (TimestampSearchResult). The
// app has no seeker that drives a search, so the search itself is not here and an answer keeps nothing to read.
package androidx.media3.extractor;

import java.io.IOException;

public abstract class BinarySearchSeeker {

    /** Reads the input at a byte position and tells how the timestamps found there stand to a target. */
    public interface TimestampSeeker {
        TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimestamp) throws IOException;

        default void onSeekFinished() {}
    }

    /** What one read found: the target, a position before it or after it, or no timestamp at all. */
    public static final class TimestampSearchResult {
        public static final TimestampSearchResult NO_TIMESTAMP_IN_RANGE_RESULT = new TimestampSearchResult();

        private TimestampSearchResult() {}

        /** The position read is past the target: the timestamp there and the position bound the search from above. */
        public static TimestampSearchResult overestimatedResult(long timestamp, long bytePosition) {
            return new TimestampSearchResult();
        }

        /** The position read is before the target: the timestamp there and the position bound the search from below. */
        public static TimestampSearchResult underestimatedResult(long timestamp, long bytePosition) {
            return new TimestampSearchResult();
        }

        /** The target starts at this byte position. */
        public static TimestampSearchResult targetFoundResult(long bytePosition) {
            return new TimestampSearchResult();
        }
    }
}
