package app.playback;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.ForwardingTimeline;

/**
 * Timeline of a ClippingMediaSource: the child's single window and period, both as long as the
 * programme (clipEndUs). The start offset does not show here: OffsetMediaPeriod only starts the
 * child's loading that much earlier, while sample times and reported positions stay the child's.
 */
public final class OffsetTimeline extends ForwardingTimeline {
    public final ClippingMediaSource source;

    public OffsetTimeline(Timeline timeline, ClippingMediaSource source) {
        super(timeline);
        this.source = source;
    }

    @Override
    public final Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        this.timeline.getWindow(windowIndex, window, defaultPositionProjectionUs);
        // The window duration is always clipEndUs, whatever the child reports.
        window.durationUs = this.source.clipEndUs;
        // A default start past the programme's end is moved back to its start.
        if (window.defaultPositionUs > window.durationUs) {
            window.defaultPositionUs = 0L;
        }
        return window;
    }

    @Override
    public final Period getPeriod(int periodIndex, Period period, boolean setIds) {
        this.timeline.getPeriod(periodIndex, period, setIds);
        // The period ends with the window; it may begin before the window (positionInWindowUs < 0).
        period.durationUs = this.source.clipEndUs - period.positionInWindowUs;
        return period;
    }
}
