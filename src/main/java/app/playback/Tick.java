/*
 * Pairs a timeline message with metrics as a Marker; two Ticks are equal only when both parts are
 * equal.
 */
package app.playback;

import app.android.protocol.Metrics;
import app.android.protocol.TimelineMessage;
import kotlin.jvm.internal.Intrinsics;

public final class Tick implements Marker {
    public final TimelineMessage timeline;
    public final Metrics metrics;

    public Tick(TimelineMessage timelineMessage, Metrics metrics) {
        this.timeline = timelineMessage;
        this.metrics = metrics;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        Tick tick = obj instanceof Tick ? (Tick) obj : null;
        if (tick == null) {
            return false;
        }
        if (!Intrinsics.areEqual(this.timeline, tick.timeline) || !Intrinsics.areEqual(this.metrics, tick.metrics)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: timeline hash 2 and metrics hash 5 give 67. Both fields must be non-null.
        return this.metrics.hashCode() + (this.timeline.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Tick(timeline=" + this.timeline + ", metrics=" + this.metrics + ")";
    }
}
