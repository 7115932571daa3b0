// Stand-in for Media3's androidx.media3.extractor.BinarySearchSeeker: finds a byte position for a seek time by
// narrowing a (time, position) range with a TimestampSeeker.
package androidx.media3.extractor;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import java.io.IOException;

public abstract class BinarySearchSeeker {
    /** Reads timestamps from the input to narrow the search. */
    public interface TimestampSeeker {
        TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimestamp) throws IOException;

        default void onSeekFinished() {}
    }

    /** Converts a seek time into the timestamp unit of the stream. */
    public interface SeekTimestampConverter {
        long timeUsToTargetTime(long timeUs);
    }

    /** The identity converter. */
    public static final class DefaultSeekTimestampConverter implements SeekTimestampConverter {
        @Override
        public long timeUsToTargetTime(long timeUs) {
            return timeUs;
        }
    }

    /** The outcome of one timestamp search. */
    public static final class TimestampSearchResult {
        public static final int TYPE_TARGET_TIMESTAMP_FOUND = 0;
        public static final int TYPE_POSITION_OVERESTIMATED = -1;
        public static final int TYPE_POSITION_UNDERESTIMATED = -2;
        public static final int TYPE_NO_TIMESTAMP = -3;

        public static final TimestampSearchResult NO_TIMESTAMP_IN_RANGE_RESULT =
                new TimestampSearchResult(TYPE_NO_TIMESTAMP, C.TIME_UNSET, C.INDEX_UNSET);

        final int type;
        final long timestampToUpdate;
        final long bytePositionToUpdate;

        private TimestampSearchResult(int type, long timestampToUpdate, long bytePositionToUpdate) {
            this.type = type;
            this.timestampToUpdate = timestampToUpdate;
            this.bytePositionToUpdate = bytePositionToUpdate;
        }

        public static TimestampSearchResult overestimatedResult(long newUpperBoundTimestamp, long newUpperBoundBytePosition) {
            return new TimestampSearchResult(TYPE_POSITION_OVERESTIMATED, newUpperBoundTimestamp, newUpperBoundBytePosition);
        }

        public static TimestampSearchResult underestimatedResult(long newLowerBoundTimestamp, long newLowerBoundBytePosition) {
            return new TimestampSearchResult(TYPE_POSITION_UNDERESTIMATED, newLowerBoundTimestamp, newLowerBoundBytePosition);
        }

        public static TimestampSearchResult targetFoundResult(long resultBytePosition) {
            return new TimestampSearchResult(TYPE_TARGET_TIMESTAMP_FOUND, C.TIME_UNSET, resultBytePosition);
        }
    }

    /** A seek map whose points are only estimates: the search refines them. */
    public static class BinarySearchSeekMap implements SeekMap {
        private final SeekTimestampConverter seekTimestampConverter;
        private final long durationUs;
        private final long floorTimePosition;
        private final long ceilingTimePosition;
        private final long floorBytePosition;
        private final long ceilingBytePosition;
        private final long approxBytesPerFrame;

        public BinarySearchSeekMap(SeekTimestampConverter seekTimestampConverter, long durationUs, long floorTimePosition,
                                   long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition,
                                   long approxBytesPerFrame) {
            this.seekTimestampConverter = seekTimestampConverter;
            this.durationUs = durationUs;
            this.floorTimePosition = floorTimePosition;
            this.ceilingTimePosition = ceilingTimePosition;
            this.floorBytePosition = floorBytePosition;
            this.ceilingBytePosition = ceilingBytePosition;
            this.approxBytesPerFrame = approxBytesPerFrame;
        }

        @Override public boolean isSeekable() { return true; }
        @Override public long getDurationUs() { return durationUs; }

        @Override
        public SeekPoints getSeekPoints(long timeUs) {
            long position = estimatePosition(seekTimestampConverter.timeUsToTargetTime(timeUs), floorTimePosition,
                    ceilingTimePosition, floorBytePosition, ceilingBytePosition, approxBytesPerFrame);
            return new SeekPoints(new SeekPoint(timeUs, position));
        }

        public long timeUsToTargetTime(long timeUs) {
            return seekTimestampConverter.timeUsToTargetTime(timeUs);
        }
    }

    protected final BinarySearchSeekMap seekMap;
    protected final TimestampSeeker timestampSeeker;
    @Nullable protected SeekOperationParams seekOperationParams;
    private final int minimumSearchRange;

    protected BinarySearchSeeker(SeekTimestampConverter seekTimestampConverter, TimestampSeeker timestampSeeker,
                                 long durationUs, long floorTimePosition, long ceilingTimePosition, long floorBytePosition,
                                 long ceilingBytePosition, long approxBytesPerFrame, int minimumSearchRange) {
        this.timestampSeeker = timestampSeeker;
        this.minimumSearchRange = minimumSearchRange;
        this.seekMap = new BinarySearchSeekMap(seekTimestampConverter, durationUs, floorTimePosition, ceilingTimePosition,
                floorBytePosition, ceilingBytePosition, approxBytesPerFrame);
    }

    public final boolean isSeeking() { return seekOperationParams != null; }

    protected final int seekToPosition(ExtractorInput input, long position, PositionHolder seekPositionHolder) {
        if (position == input.getPosition()) return Extractor.RESULT_CONTINUE;
        seekPositionHolder.position = position;
        return Extractor.RESULT_SEEK;
    }

    static long estimatePosition(long targetTimePosition, long floorTimePosition, long ceilingTimePosition,
                                 long floorBytePosition, long ceilingBytePosition, long approxBytesPerFrame) {
        if (floorBytePosition + 1 >= ceilingBytePosition || floorTimePosition + 1 >= ceilingTimePosition) {
            return floorBytePosition;
        }
        long seekTimeDuration = targetTimePosition - floorTimePosition;
        float estimatedBytesPerTimeUnit = (float) (ceilingBytePosition - floorBytePosition) / (ceilingTimePosition - floorTimePosition);
        long bytesToSkip = (long) (seekTimeDuration * estimatedBytesPerTimeUnit);
        long confidenceInterval = bytesToSkip / 20;
        long estimatedPosition = floorBytePosition + bytesToSkip - approxBytesPerFrame - confidenceInterval;
        return Math.max(floorBytePosition, Math.min(estimatedPosition, ceilingBytePosition - 1));
    }

    /** The state of one seek. */
    protected static class SeekOperationParams {
        final long seekTimeUs;
        final long targetTimePosition;
        final long approxBytesPerFrame;
        long floorTimePosition;
        long ceilingTimePosition;
        long floorBytePosition;
        long ceilingBytePosition;
        long nextSearchBytePosition;

        SeekOperationParams(long seekTimeUs, long targetTimePosition, long floorTimePosition, long ceilingTimePosition,
                            long floorBytePosition, long ceilingBytePosition, long approxBytesPerFrame) {
            this.seekTimeUs = seekTimeUs;
            this.targetTimePosition = targetTimePosition;
            this.floorTimePosition = floorTimePosition;
            this.ceilingTimePosition = ceilingTimePosition;
            this.floorBytePosition = floorBytePosition;
            this.ceilingBytePosition = ceilingBytePosition;
            this.approxBytesPerFrame = approxBytesPerFrame;
            this.nextSearchBytePosition = estimatePosition(targetTimePosition, floorTimePosition, ceilingTimePosition,
                    floorBytePosition, ceilingBytePosition, approxBytesPerFrame);
        }
    }
}
