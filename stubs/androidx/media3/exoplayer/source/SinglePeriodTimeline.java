// Stand-in for Media3's androidx.media3.exoplayer.source.SinglePeriodTimeline.
package androidx.media3.exoplayer.source;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;

public final class SinglePeriodTimeline extends Timeline {
    private static final Object UID = new Object();

    private final long presentationStartTimeMs;
    private final long windowStartTimeMs;
    private final long elapsedRealtimeEpochOffsetMs;
    private final long periodDurationUs;
    private final long windowDurationUs;
    private final long windowPositionInPeriodUs;
    private final long windowDefaultStartPositionUs;
    private final boolean isSeekable;
    private final boolean isDynamic;
    @Nullable private final Object manifest;
    @Nullable private final MediaItem mediaItem;
    @Nullable private final MediaItem.LiveConfiguration liveConfiguration;

    public SinglePeriodTimeline(long durationUs, boolean isSeekable, boolean isDynamic, boolean useLiveConfiguration,
                                @Nullable Object manifest, MediaItem mediaItem) {
        this(C.TIME_UNSET, C.TIME_UNSET, C.TIME_UNSET, durationUs, durationUs, 0, 0, isSeekable, isDynamic, manifest,
                mediaItem, useLiveConfiguration ? mediaItem.liveConfiguration : null);
    }

    public SinglePeriodTimeline(long presentationStartTimeMs, long windowStartTimeMs, long elapsedRealtimeEpochOffsetMs,
                                long periodDurationUs, long windowDurationUs, long windowPositionInPeriodUs,
                                long windowDefaultStartPositionUs, boolean isSeekable, boolean isDynamic,
                                @Nullable Object manifest, MediaItem mediaItem,
                                @Nullable MediaItem.LiveConfiguration liveConfiguration) {
        this.presentationStartTimeMs = presentationStartTimeMs;
        this.windowStartTimeMs = windowStartTimeMs;
        this.elapsedRealtimeEpochOffsetMs = elapsedRealtimeEpochOffsetMs;
        this.periodDurationUs = periodDurationUs;
        this.windowDurationUs = windowDurationUs;
        this.windowPositionInPeriodUs = windowPositionInPeriodUs;
        this.windowDefaultStartPositionUs = windowDefaultStartPositionUs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
        this.manifest = manifest;
        this.mediaItem = mediaItem;
        this.liveConfiguration = liveConfiguration;
    }

    @Override public int getWindowCount() { return 1; }

    @Override
    public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        if (windowIndex != 0) throw new IndexOutOfBoundsException();
        long defaultPositionUs = windowDefaultStartPositionUs;
        // Here the default position is projected forward for every dynamic window whenever a
        // projection is passed. Media3's class also has a flag that can suppress this projection,
        // and this stub has no such flag.
        if (isDynamic && defaultPositionProjectionUs != 0) {
            if (windowDurationUs == C.TIME_UNSET) {
                defaultPositionUs = C.TIME_UNSET;
            } else {
                defaultPositionUs += defaultPositionProjectionUs;
                if (defaultPositionUs > windowDurationUs) defaultPositionUs = C.TIME_UNSET;
            }
        }
        return window.set(Window.SINGLE_WINDOW_UID, mediaItem, manifest, presentationStartTimeMs, windowStartTimeMs,
                elapsedRealtimeEpochOffsetMs, isSeekable, isDynamic, liveConfiguration, defaultPositionUs, windowDurationUs,
                0, 0, windowPositionInPeriodUs);
    }

    @Override public int getPeriodCount() { return 1; }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
        if (periodIndex != 0) throw new IndexOutOfBoundsException();
        Object uid = setIds ? UID : null;
        return period.set(null, uid, 0, periodDurationUs, -windowPositionInPeriodUs);
    }

    @Override public int getIndexOfPeriod(Object uid) { return UID.equals(uid) ? 0 : C.INDEX_UNSET; }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
        if (periodIndex != 0) throw new IndexOutOfBoundsException();
        return UID;
    }
}
