// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.SegmentBase and its nested kinds.
// (segmentTimeline, startNumber, duration and SegmentTimelineElement.startTime/duration are package-private in Media3;
// the app reads them, so they are public here.)
package androidx.media3.exoplayer.dash.manifest;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.dash.DashSegmentIndex;
import java.util.List;

public abstract class SegmentBase {
    @Nullable final RangedUri initialization;
    public final long timescale;
    public final long presentationTimeOffset;

    public SegmentBase(@Nullable RangedUri initialization, long timescale, long presentationTimeOffset) {
        this.initialization = initialization;
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
    }

    @Nullable
    public RangedUri getInitialization(Representation representation) {
        return initialization;
    }

    public long getPresentationTimeOffsetUs() {
        return Util.scaleLargeTimestamp(presentationTimeOffset, C.MICROS_PER_SECOND, timescale);
    }

    /** One stream with an optional index range. */
    public static class SingleSegmentBase extends SegmentBase {
        final long indexStart;
        final long indexLength;

        public SingleSegmentBase(@Nullable RangedUri initialization, long timescale, long presentationTimeOffset,
                                 long indexStart, long indexLength) {
            super(initialization, timescale, presentationTimeOffset);
            this.indexStart = indexStart;
            this.indexLength = indexLength;
        }

        public SingleSegmentBase() {
            this(null, 1, 0, 0, 0);
        }

        @Nullable
        public RangedUri getIndex() {
            return indexLength <= 0 ? null : new RangedUri(null, indexStart, indexLength);
        }
    }

    /** One S element of a SegmentTimeline. */
    public static final class SegmentTimelineElement {
        public final long startTime;
        public final long duration;

        public SegmentTimelineElement(long startTime, long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    /** A segment list or template: segments numbered from startNumber. */
    public abstract static class MultiSegmentBase extends SegmentBase {
        public final long startNumber;
        public final long duration;
        @Nullable public final List<SegmentTimelineElement> segmentTimeline;
        final long availabilityTimeOffsetUs;
        final long timeShiftBufferDepthUs;
        final long periodStartUnixTimeUs;

        public MultiSegmentBase(@Nullable RangedUri initialization, long timescale, long presentationTimeOffset,
                                long startNumber, long duration, @Nullable List<SegmentTimelineElement> segmentTimeline,
                                long availabilityTimeOffsetUs, long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {
            super(initialization, timescale, presentationTimeOffset);
            this.startNumber = startNumber;
            this.duration = duration;
            this.segmentTimeline = segmentTimeline;
            this.availabilityTimeOffsetUs = availabilityTimeOffsetUs;
            this.timeShiftBufferDepthUs = timeShiftBufferDepthUs;
            this.periodStartUnixTimeUs = periodStartUnixTimeUs;
        }

        public long getSegmentNum(long timeUs, long periodDurationUs) {
            long firstSegmentNum = getFirstSegmentNum();
            long segmentCount = getSegmentCount(periodDurationUs);
            if (segmentCount == 0) return firstSegmentNum;
            if (segmentTimeline == null) {
                long durationUs = (duration * C.MICROS_PER_SECOND) / timescale;
                long segmentNum = startNumber + timeUs / durationUs;
                return segmentNum < firstSegmentNum ? firstSegmentNum
                        : segmentCount == DashSegmentIndex.INDEX_UNBOUNDED ? segmentNum
                        : Math.min(segmentNum, firstSegmentNum + segmentCount - 1);
            }
            long lowIndex = firstSegmentNum;
            long highIndex = firstSegmentNum + segmentCount - 1;
            while (lowIndex <= highIndex) {
                long midIndex = lowIndex + (highIndex - lowIndex) / 2;
                long midTimeUs = getSegmentTimeUs(midIndex);
                if (midTimeUs < timeUs) lowIndex = midIndex + 1;
                else if (midTimeUs > timeUs) highIndex = midIndex - 1;
                else return midIndex;
            }
            return lowIndex == firstSegmentNum ? lowIndex : highIndex;
        }

        public final long getSegmentDurationUs(long sequenceNumber, long periodDurationUs) {
            if (segmentTimeline != null) {
                long duration = segmentTimeline.get((int) (sequenceNumber - startNumber)).duration;
                return (duration * C.MICROS_PER_SECOND) / timescale;
            }
            long segmentCount = getSegmentCount(periodDurationUs);
            return segmentCount != DashSegmentIndex.INDEX_UNBOUNDED && sequenceNumber == (getFirstSegmentNum() + segmentCount - 1)
                    ? (periodDurationUs - getSegmentTimeUs(sequenceNumber))
                    : ((duration * C.MICROS_PER_SECOND) / timescale);
        }

        public final long getSegmentTimeUs(long sequenceNumber) {
            long unscaledSegmentTime = segmentTimeline != null
                    ? segmentTimeline.get((int) (sequenceNumber - startNumber)).startTime - presentationTimeOffset
                    : (sequenceNumber - startNumber) * duration;
            return Util.scaleLargeTimestamp(unscaledSegmentTime, C.MICROS_PER_SECOND, timescale);
        }

        public abstract RangedUri getSegmentUrl(Representation representation, long index);

        public long getFirstSegmentNum() {
            return startNumber;
        }

        public abstract long getSegmentCount(long periodDurationUs);

        public boolean isExplicit() {
            return segmentTimeline != null;
        }
    }

    /** A SegmentList: explicit media segment URLs. */
    public static final class SegmentList extends MultiSegmentBase {
        @Nullable final List<RangedUri> mediaSegments;

        public SegmentList(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber,
                           long duration, @Nullable List<SegmentTimelineElement> segmentTimeline,
                           long availabilityTimeOffsetUs, @Nullable List<RangedUri> mediaSegments,
                           long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {
            super(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline,
                    availabilityTimeOffsetUs, timeShiftBufferDepthUs, periodStartUnixTimeUs);
            this.mediaSegments = mediaSegments;
        }

        @Override
        public RangedUri getSegmentUrl(Representation representation, long sequenceNumber) {
            return mediaSegments.get((int) (sequenceNumber - startNumber));
        }

        @Override
        public long getSegmentCount(long periodDurationUs) {
            return mediaSegments == null ? 0 : mediaSegments.size();
        }

        @Override
        public boolean isExplicit() {
            return true;
        }
    }

    /** A SegmentTemplate: segment URLs built from templates. */
    public static final class SegmentTemplate extends MultiSegmentBase {
        @Nullable final UrlTemplate initializationTemplate;
        @Nullable final UrlTemplate mediaTemplate;
        final long endNumber;

        public SegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber,
                               long endNumber, long duration, @Nullable List<SegmentTimelineElement> segmentTimeline,
                               long availabilityTimeOffsetUs, @Nullable UrlTemplate initializationTemplate,
                               @Nullable UrlTemplate mediaTemplate, long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {
            super(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline,
                    availabilityTimeOffsetUs, timeShiftBufferDepthUs, periodStartUnixTimeUs);
            this.initializationTemplate = initializationTemplate;
            this.mediaTemplate = mediaTemplate;
            this.endNumber = endNumber;
        }

        @Override
        @Nullable
        public RangedUri getInitialization(Representation representation) {
            if (initializationTemplate != null) {
                String urlString = initializationTemplate.buildUri(representation.format.id, 0, representation.format.bitrate, 0);
                return new RangedUri(urlString, 0, C.LENGTH_UNSET);
            }
            return super.getInitialization(representation);
        }

        @Override
        public RangedUri getSegmentUrl(Representation representation, long sequenceNumber) {
            long time = segmentTimeline != null ? segmentTimeline.get((int) (sequenceNumber - startNumber)).startTime
                    : (sequenceNumber - startNumber) * duration;
            String uriString = mediaTemplate.buildUri(representation.format.id, sequenceNumber, representation.format.bitrate, time);
            return new RangedUri(uriString, 0, C.LENGTH_UNSET);
        }

        @Override
        public long getSegmentCount(long periodDurationUs) {
            if (segmentTimeline != null) return segmentTimeline.size();
            if (endNumber != C.INDEX_UNSET) return endNumber - startNumber + 1;
            if (periodDurationUs != C.TIME_UNSET) {
                long durationUs = (duration * C.MICROS_PER_SECOND) / timescale;
                return (periodDurationUs + durationUs - 1) / durationUs;
            }
            return DashSegmentIndex.INDEX_UNBOUNDED;
        }
    }
}
