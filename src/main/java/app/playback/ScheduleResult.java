/*
 * Pairs a changed flag with a Lazy value, so whatever it wraps is computed only when first read.
 */
package app.playback;

import kotlin.Lazy;

public final class ScheduleResult {
    public final boolean changed;
    public final Lazy cachedValue;

    public ScheduleResult(boolean changed, Lazy cachedValue) {
        this.changed = changed;
        this.cachedValue = cachedValue;
    }
}
