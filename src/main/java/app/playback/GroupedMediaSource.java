package app.playback;

import androidx.media3.common.TrackGroup;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.exoplayer.source.WrappingMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSource;
import app.playback.GapGroups;
import androidx.media3.exoplayer.upstream.Allocator;

import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Wraps a media source so each created period is a GroupedMediaPeriod and its track group counts
 * are released with it.
 */
public final class GroupedMediaSource extends WrappingMediaSource {
    public final GapGroups lock;
    public GroupedMediaSource(MediaSource mediaSource, GapGroups trackGroupRegistry) {
        super(mediaSource);
        Intrinsics.checkNotNullParameter(trackGroupRegistry, "groups");
        this.lock = trackGroupRegistry;
    }
    @Override
    public final MediaPeriod createPeriod(MediaPeriodId mediaPeriodId, Allocator allocator, long j2) {
        Intrinsics.checkNotNullParameter(allocator, "allocator");
        MediaPeriod createPeriod = this.mediaSource.createPeriod(mediaPeriodId, allocator, j2);
        Intrinsics.checkNotNullExpressionValue(createPeriod, "createPeriod(...)");
        return new GroupedMediaPeriod(createPeriod, this.lock);
    }
    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        Intrinsics.checkNotNullParameter(mediaPeriod, "mediaPeriod");
        GroupedMediaPeriod groupedMediaPeriod = (GroupedMediaPeriod) mediaPeriod;
        Object obj = groupedMediaPeriod.pendingGroups;
        GapGroups trackGroupRegistry = this.lock;
        Iterator iterator = ((Iterable) obj).iterator();
        while (iterator.hasNext()) {
            TrackGroup group = (TrackGroup) iterator.next();
            // Counts are changed under the registry lock so concurrent periods do not lose
            // updates.
            synchronized (trackGroupRegistry) {
                Intrinsics.checkNotNullParameter(group, "group");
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
        super.releasePeriod(groupedMediaPeriod.delegate);
    }
}
