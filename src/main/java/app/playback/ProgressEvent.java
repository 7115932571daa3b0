package app.playback;

import app.android.protocol.Metrics;
import app.android.protocol.TimelineMessage;
import kotlin.jvm.internal.Intrinsics;

/**
 * Engine event carrying a position update: the timeline and the metrics at that moment, without a
 * full snapshot.
 */
public final class ProgressEvent implements Marker {
    public final TimelineMessage timeline;
    public final Metrics metrics;

    public ProgressEvent(TimelineMessage timeline, Metrics metrics) {
        this.timeline = timeline;
        this.metrics = metrics;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProgressEvent)) {
            return false;
        }
        ProgressEvent other = (ProgressEvent) obj;
        return Intrinsics.areEqual(this.timeline, other.timeline) && Intrinsics.areEqual(this.metrics, other.metrics);
    }

    @Override
    public final int hashCode() {
        int timelineHash = this.timeline == null ? 0 : this.timeline.hashCode();
        return (this.metrics == null ? 0 : this.metrics.hashCode()) + timelineHash * 31;
    }

    @Override
    public final String toString() {
        return "Progress(timeline=" + this.timeline + ", metrics=" + this.metrics + ")";
    }
}
