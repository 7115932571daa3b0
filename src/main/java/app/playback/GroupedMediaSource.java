/*
 * Wraps a media source so that each period it creates is a GroupedMediaPeriod sharing one
 * GapGroups registry, and each released period gives back its group references. createPeriod asks
 * the wrapped source for a period and wraps it. releasePeriod walks the wrapper's pendingGroups,
 * lowering each group's count in groupCounts under the registry's lock and dropping the key when
 * the count is 1, then releases the inner period.
 */
package app.playback;

import androidx.media3.common.TrackGroup;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.exoplayer.source.WrappingMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSource;
import app.playback.GapGroups;
import androidx.media3.exoplayer.upstream.Allocator;

import java.util.Iterator;

public final class GroupedMediaSource extends WrappingMediaSource {
    public final GapGroups gapGroups;
    public GroupedMediaSource(MediaSource mediaSource, GapGroups gapGroups) {
        super(mediaSource);
        Intrinsics.checkNotNullParameter(gapGroups, "groups");
        this.gapGroups = gapGroups;
    }
    @Override
    public final MediaPeriod createPeriod(MediaPeriodId mediaPeriodId, Allocator allocator, long startPositionUs) {
        Intrinsics.checkNotNullParameter(allocator, "allocator");
        MediaPeriod period = this.mediaSource.createPeriod(mediaPeriodId, allocator, startPositionUs);
        Intrinsics.checkNotNullExpressionValue(period, "createPeriod(...)");
        return new GroupedMediaPeriod(period, this.gapGroups);
    }
    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        Intrinsics.checkNotNullParameter(mediaPeriod, "mediaPeriod");
        // The cast holds only for periods that came from createPeriod; any other MediaPeriod
        // throws ClassCastException here.
        GroupedMediaPeriod groupedMediaPeriod = (GroupedMediaPeriod) mediaPeriod;
        GapGroups trackGroupRegistry = this.gapGroups;
        Iterator iterator = ((Iterable) groupedMediaPeriod.pendingGroups).iterator();
        while (iterator.hasNext()) {
            TrackGroup group = (TrackGroup) iterator.next();
            // The lock is taken once per group rather than around the whole loop, so other users
            // of the registry can interleave between groups.
            synchronized (trackGroupRegistry) {
                Intrinsics.checkNotNullParameter(group, "group");
                Integer count = (Integer) trackGroupRegistry.groupCounts.get(group);
                if (count != null) {
                    int intValue = count.intValue();
                    // A count of 1 removes the key instead of storing 0; for example 3 becomes 2
                    // and stays, while 1 is removed. Groups missing from the map are skipped.
                    if (intValue == 1) {
                        trackGroupRegistry.groupCounts.remove(group);
                    } else {
                        trackGroupRegistry.groupCounts.put(group, Integer.valueOf(intValue - 1));
                    }
                }
            }
        }
        // The inner period, not the wrapper, is given back to the wrapped source, since that
        // source created it.
        super.releasePeriod(groupedMediaPeriod.delegate);
    }
}
