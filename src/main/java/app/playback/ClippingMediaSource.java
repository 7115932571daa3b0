/*
 * Wraps a DASH source and shifts it by a start offset. Periods are created at child positions
 * moved back by clipStartUs and wrapped in OffsetMediaPeriod. The child's single-window timeline
 * is republished as an OffsetTimeline built with this source.
 */
package app.playback;

import androidx.media3.exoplayer.dash.DashMediaSource;

import androidx.media3.common.Timeline;

import kotlin.jvm.internal.Intrinsics;

import app.playback.OffsetTimeline;

import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.WrappingMediaSource;

import androidx.media3.exoplayer.upstream.Allocator;

public final class ClippingMediaSource extends WrappingMediaSource {
    public final long clipEndUs;
    public final long clipStartUs;

    public ClippingMediaSource(DashMediaSource source, long clipEndUs, long clipStartUs) {
        super(source);
        this.clipEndUs = clipEndUs;
        this.clipStartUs = clipStartUs;
    }

    @Override
    public final MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long time) {
        Intrinsics.checkNotNullParameter(allocator, "allocator");
        long startUs = this.clipStartUs;
        // Child positions are shifted back by the start offset, clamped at zero.
        long childTime = time - startUs;
        if (childTime < 0) {
            childTime = 0;
        }
        // For example, with clipStartUs 2_000_000 a request at 500_000 becomes 0, and a request at
        // 3_000_000 becomes 1_000_000.
        MediaPeriod period = mediaSource.createPeriod(id, allocator, childTime);
        Intrinsics.checkNotNullExpressionValue(period, "createPeriod(...)");
        return new OffsetMediaPeriod(period, startUs);
    }

    @Override
    public final void onChildSourceInfoRefreshed(Timeline newTimeline) {
        Intrinsics.checkNotNullParameter(newTimeline, "newTimeline");
        // Only a child timeline with one window and one period is accepted; anything else throws.
        if (newTimeline.getWindowCount() != 1 || newTimeline.getPeriodCount() != 1) {
            throw new IllegalStateException("Check failed.");
        }
        refreshSourceInfo(new OffsetTimeline(newTimeline, this));
    }

    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        Intrinsics.checkNotNullParameter(mediaPeriod, "mediaPeriod");
        // Every period passed here must be an OffsetMediaPeriod from createPeriod; the inner
        // period is unwrapped before the wrapped child releases it.
        super.releasePeriod(((OffsetMediaPeriod) mediaPeriod).mediaPeriod);
    }
}
