package app.playback;

import E.b0_2;
import N2.j_2;
import a0.C0_2;
import a0.K_2;
import a0.M_2;
import a0.v0_2;
import app.common.ChunkWriter;
import e0.b_2;

import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Wraps a media source so each created period is a GroupedMediaPeriod and its track group counts
 * are released with it.
 */
public final class GroupedMediaSource extends C0_2 {
    public final ChunkWriter lock;
    public GroupedMediaSource(v0_2 mediaSource, ChunkWriter trackGroupRegistry) {
        super(mediaSource);
        j_2.e("groups", trackGroupRegistry);
        this.lock = trackGroupRegistry;
    }
    @Override
    public final K_2 b(M_2 mediaPeriodId, b_2 allocator, long j2) {
        j_2.e("allocator", allocator);
        K_2 createPeriod = this.u.b(mediaPeriodId, allocator, j2);
        j_2.d("createPeriod(...)", createPeriod);
        return new GroupedMediaPeriod(createPeriod, this.lock);
    }
    @Override
    public final void s(K_2 mediaPeriod) {
        j_2.e("mediaPeriod", mediaPeriod);
        GroupedMediaPeriod groupedMediaPeriod = (GroupedMediaPeriod) mediaPeriod;
        Object obj = groupedMediaPeriod.pendingGroups;
        ChunkWriter trackGroupRegistry = this.lock;
        Iterator iterator = ((Iterable) obj).iterator();
        while (iterator.hasNext()) {
            b0_2 group = (b0_2) iterator.next();
            // Counts are changed under the registry lock so concurrent periods do not lose
            // updates.
            synchronized (trackGroupRegistry) {
                j_2.e("group", group);
                // Identity map: groups are matched by reference, not by equals.
                Integer num = (Integer) ((IdentityHashMap) trackGroupRegistry.groupCounts).get(group);
                if (num != null) {
                    int intValue = num.intValue();
                    // A count of 1 removes the group instead of storing zero; unknown groups are
                    // skipped.
                    if (intValue == 1) {
                        ((IdentityHashMap) trackGroupRegistry.groupCounts).remove(group);
                    } else {
                        ((IdentityHashMap) trackGroupRegistry.groupCounts).put(group, Integer.valueOf(intValue - 1));
                    }
                }
            }
        }
        // The inner source receives the wrapped delegate it created, not the wrapper.
        super.s(groupedMediaPeriod.delegate);
    }
}
