// Stand-in for Media3's androidx.media3.exoplayer.source.ClippingMediaSource (+ Builder): the window of a
// single-window child clipped to [start, end).
package androidx.media3.exoplayer.source;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.Allocator;
import java.io.IOException;
import java.util.ArrayList;

public final class ClippingMediaSource extends WrappingMediaSource {
    /** Builds clipping sources. */
    public static final class Builder {
        private final MediaSource mediaSource;
        private long startPositionUs;
        private long endPositionUs = C.TIME_END_OF_SOURCE;
        private boolean enableInitialDiscontinuity = true;
        /**
         * Nothing in this stub sets or reads this flag, and the builder has no setter for it,
         * unlike Media3.
         */
        private boolean relativeToDefaultPosition;
        private boolean buildCalled;

        public Builder(MediaSource mediaSource) {
            this.mediaSource = mediaSource;
        }

        public Builder setStartPositionMs(long ms) { return setStartPositionUs(Util.msToUs(ms)); }

        public Builder setStartPositionUs(long us) {
            // Once build() has run, this stub throws IllegalArgumentException; Media3 throws
            // IllegalStateException in that case.
            if (us < 0 || buildCalled) throw new IllegalArgumentException();
            startPositionUs = us;
            return this;
        }

        public Builder setEndPositionUs(long us) {
            if (buildCalled) throw new IllegalStateException();
            endPositionUs = us;
            return this;
        }

        public ClippingMediaSource build() {
            buildCalled = true;
            return new ClippingMediaSource(this);
        }
    }

    /** Thrown when a child cannot be clipped. */
    public static final class IllegalClippingException extends IOException {
        public static final int REASON_INVALID_PERIOD_COUNT = 0;
        /**
         * This stub has no REASON_NOT_SEEKABLE_TO_START, the reason Media3 uses when a non-zero
         * start is asked of a window that cannot seek.
         */
        public static final int REASON_START_EXCEEDS_END = 2;

        public final int reason;

        public IllegalClippingException(int reason) {
            super("Illegal clipping: " + reason);
            this.reason = reason;
        }

        public IllegalClippingException(int reason, long startUs, long endUs) {
            super("Illegal clipping: " + reason + " start=" + startUs + " end=" + endUs);
            this.reason = reason;
        }
    }

    private final long startUs;
    private final long endUs;
    private final boolean enableInitialDiscontinuity;
    private final ArrayList<ClippingMediaPeriod> mediaPeriods = new ArrayList<>();
    @Nullable private IllegalClippingException clippingError;
    private long periodStartUs;
    private long periodEndUs;

    private ClippingMediaSource(Builder builder) {
        super(builder.mediaSource);
        this.startUs = builder.startPositionUs;
        this.endUs = builder.endPositionUs;
        this.enableInitialDiscontinuity = builder.enableInitialDiscontinuity;
    }

    public ClippingMediaSource(MediaSource mediaSource, long startPositionUs, long endPositionUs) {
        this(new Builder(mediaSource).setStartPositionUs(startPositionUs).setEndPositionUs(endPositionUs));
    }

    public ClippingMediaSource(MediaSource mediaSource, long durationUs) {
        this(new Builder(mediaSource).setEndPositionUs(durationUs));
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (clippingError != null) throw clippingError;
        super.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        ClippingMediaPeriod period = new ClippingMediaPeriod(mediaSource.createPeriod(id, allocator, startPositionUs),
                enableInitialDiscontinuity, periodStartUs, periodEndUs);
        mediaPeriods.add(period);
        return period;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mediaPeriods.remove(mediaPeriod);
        mediaSource.releasePeriod(((ClippingMediaPeriod) mediaPeriod).mediaPeriod);
    }

    @Override
    protected void releaseSourceInternal() {
        super.releaseSourceInternal();
        clippingError = null;
    }

    @Override
    protected void onChildSourceInfoRefreshed(Timeline newTimeline) {
        if (clippingError != null) return;
        try {
            ClippingTimeline clipped = new ClippingTimeline(newTimeline, startUs, endUs);
            Timeline.Window window = newTimeline.getWindow(0, new Timeline.Window());
            periodStartUs = window.positionInFirstPeriodUs + startUs;
            periodEndUs = endUs == C.TIME_END_OF_SOURCE ? C.TIME_END_OF_SOURCE : window.positionInFirstPeriodUs + endUs;
            for (ClippingMediaPeriod period : mediaPeriods) period.updateClipping(periodStartUs, periodEndUs);
            refreshSourceInfo(clipped);
        } catch (IllegalClippingException e) {
            clippingError = e;
        }
    }

    /** The child's single window, clipped. */
    private static final class ClippingTimeline extends ForwardingTimeline {
        private final long startUs;
        private final long endUs;
        private final long durationUs;

        /**
         * Unlike Media3, this stub never checks that the child window is seekable when startUs is
         * not zero.
         */
        ClippingTimeline(Timeline timeline, long startUs, long endUs) throws IllegalClippingException {
            super(timeline);
            if (timeline.getWindowCount() != 1 || timeline.getPeriodCount() != 1) {
                throw new IllegalClippingException(IllegalClippingException.REASON_INVALID_PERIOD_COUNT);
            }
            Timeline.Window window = timeline.getWindow(0, new Timeline.Window());
            long resolvedEndUs = endUs == C.TIME_END_OF_SOURCE ? window.durationUs
                    : (window.durationUs != C.TIME_UNSET ? Math.min(endUs, window.durationUs) : endUs);
            if (resolvedEndUs != C.TIME_UNSET && startUs > resolvedEndUs) {
                throw new IllegalClippingException(IllegalClippingException.REASON_START_EXCEEDS_END, startUs, resolvedEndUs);
            }
            this.startUs = startUs;
            this.endUs = resolvedEndUs;
            this.durationUs = resolvedEndUs == C.TIME_UNSET ? C.TIME_UNSET : resolvedEndUs - startUs;
        }

        @Override
        public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
            timeline.getWindow(0, window, 0);
            window.positionInFirstPeriodUs += startUs;
            window.durationUs = durationUs;
            if (window.defaultPositionUs != C.TIME_UNSET) {
                window.defaultPositionUs = Math.max(window.defaultPositionUs, startUs);
                window.defaultPositionUs = endUs == C.TIME_UNSET ? window.defaultPositionUs : Math.min(window.defaultPositionUs, endUs);
                window.defaultPositionUs -= startUs;
            }
            long startMs = Util.usToMs(startUs);
            if (window.presentationStartTimeMs != C.TIME_UNSET) window.presentationStartTimeMs += startMs;
            if (window.windowStartTimeMs != C.TIME_UNSET) window.windowStartTimeMs += startMs;
            return window;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period, boolean setIds) {
            timeline.getPeriod(0, period, setIds);
            long positionInClippedWindowUs = period.getPositionInWindowUs() - startUs;
            long periodDurationUs = durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs - positionInClippedWindowUs;
            return period.set(period.id, period.uid, 0, periodDurationUs, positionInClippedWindowUs);
        }
    }
}
