// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.SegmentBase: how a representation's media is cut
// into segments, as its manifest's SegmentBase (one file), SegmentList (listed URLs) or SegmentTemplate (URLs made
// from a template) says. Times are counted in ticks of the timescale (ticks per second). The app reads the timescale,
// the presentation time offset and the segment timeline, which are package-private in Media3 and public here.
package androidx.media3.exoplayer.dash.manifest;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.dash.DashSegmentIndex;
import java.util.List;

public abstract class SegmentBase {
    @Nullable final RangedUri initialization;
    public final long timescale;
    public final long presentationTimeOffset;

    SegmentBase(@Nullable RangedUri initialization, long timescale, long presentationTimeOffset) {
        this.initialization = initialization;
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
    }

    /** The initialization segment of a representation of this format, when there is one. */
    @Nullable
    RangedUri initializationFor(Format format) {
        return initialization;
    }

    /** The whole media in one file; index is the byte range of its segment index (@indexRange), if given. */
    static final class SingleSegmentBase extends SegmentBase {
        @Nullable final RangedUri index;

        SingleSegmentBase(@Nullable RangedUri initialization, long timescale, long presentationTimeOffset,
                          @Nullable RangedUri index) {
            super(initialization, timescale, presentationTimeOffset);
            this.index = index;
        }
    }

    /** One segment of a SegmentTimeline: where it starts and how long it lasts, in ticks. */
    public static final class SegmentTimelineElement {
        public final long startTime;
        public final long duration;

        public SegmentTimelineElement(long startTime, long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    /**
     * Numbered segments, the first one numbered firstNumber (@startNumber). A timeline lists each segment; without
     * one every segment lasts duration ticks (@duration) and they follow each other from time 0.
     */
    public abstract static class MultiSegmentBase extends SegmentBase {
        final long firstNumber;
        final long duration;
        @Nullable public final List<SegmentTimelineElement> segmentTimeline;

        MultiSegmentBase(@Nullable RangedUri initialization, long timescale, long presentationTimeOffset, long firstNumber,
                         long duration, @Nullable List<SegmentTimelineElement> segmentTimeline) {
            super(initialization, timescale, presentationTimeOffset);
            this.firstNumber = firstNumber;
            this.duration = duration;
            this.segmentTimeline = segmentTimeline;
        }

        /** How many segments a period of this length holds; unbounded when neither is known. */
        long count(long periodDurationUs) {
            if (segmentTimeline != null) return segmentTimeline.size();
            if (periodDurationUs == C.TIME_UNSET || duration <= 0) return DashSegmentIndex.INDEX_UNBOUNDED;
            // Segments of equal length cover the period; the last one may end past it.
            long periodTicks = Util.scaleLargeTimestamp(periodDurationUs, timescale, C.MICROS_PER_SECOND);
            return (periodTicks + duration - 1) / duration;
        }

        /** Where segment number starts, in ticks of media time. */
        final long startOf(long number) {
            int index = (int) (number - firstNumber);
            return segmentTimeline != null ? segmentTimeline.get(index).startTime : index * duration;
        }

        abstract RangedUri urlOf(Format format, long number);
    }

    /** A SegmentList: the URL of each segment is listed (SegmentURL@media and @mediaRange). */
    static final class SegmentList extends MultiSegmentBase {
        final List<RangedUri> urls;

        SegmentList(@Nullable RangedUri initialization, long timescale, long presentationTimeOffset, long firstNumber,
                    long duration, @Nullable List<SegmentTimelineElement> segmentTimeline, List<RangedUri> urls) {
            super(initialization, timescale, presentationTimeOffset, firstNumber, duration, segmentTimeline);
            this.urls = urls;
        }

        @Override
        long count(long periodDurationUs) {
            return urls.size();
        }

        @Override
        RangedUri urlOf(Format format, long number) {
            return urls.get((int) (number - firstNumber));
        }
    }

    /**
     * A SegmentTemplate: the URLs are @media and @initialization with $RepresentationID$ (the format's id),
     * $Bandwidth$ (its bitrate), $Number$ and $Time$ (the segment's start in ticks) filled in.
     */
    static final class SegmentTemplate extends MultiSegmentBase {
        @Nullable final UrlTemplate initializationTemplate;
        @Nullable final UrlTemplate mediaTemplate;

        SegmentTemplate(@Nullable RangedUri initialization, long timescale, long presentationTimeOffset, long firstNumber,
                        long duration, @Nullable List<SegmentTimelineElement> segmentTimeline,
                        @Nullable UrlTemplate initializationTemplate, @Nullable UrlTemplate mediaTemplate) {
            super(initialization, timescale, presentationTimeOffset, firstNumber, duration, segmentTimeline);
            this.initializationTemplate = initializationTemplate;
            this.mediaTemplate = mediaTemplate;
        }

        @Nullable
        @Override
        RangedUri initializationFor(Format format) {
            if (initializationTemplate == null) return initialization;
            return new RangedUri(initializationTemplate.buildUri(format.id, 0, format.bitrate, 0), 0, C.LENGTH_UNSET);
        }

        @Override
        RangedUri urlOf(Format format, long number) {
            return new RangedUri(mediaTemplate.buildUri(format.id, number, format.bitrate, startOf(number)), 0, C.LENGTH_UNSET);
        }
    }
}
