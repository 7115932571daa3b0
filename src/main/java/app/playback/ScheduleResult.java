package app.playback;

import async.CachedValue;

/**
 * Whether a schedule call changed anything, together with its cached value.
 */
public final class ScheduleResult {
    public final boolean changed;
    public final CachedValue cachedValue;

    public ScheduleResult(boolean changed, CachedValue cachedValue) {
        this.changed = changed;
        this.cachedValue = cachedValue;
    }
}
