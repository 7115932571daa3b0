// Stand-in for Media3's androidx.media3.exoplayer.source.ConcatenatingMediaSource2 (+ Builder): one window made of
// the periods of its single-window children, one after another. The timeline is published once every child has one.
package androidx.media3.exoplayer.source;

import android.util.Pair;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.Allocator;
import com.google.common.collect.ImmutableList;
import java.util.IdentityHashMap;

public final class ConcatenatingMediaSource2 extends CompositeMediaSource<Integer> {
    /** Builds concatenating sources. */
    public static final class Builder {
        private final ImmutableList.Builder<MediaSourceHolder> mediaSourceHoldersBuilder = ImmutableList.builder();
        private int index;
        @Nullable private MediaItem mediaItem;
        @Nullable private MediaSource.Factory mediaSourceFactory;

        public Builder setMediaItem(MediaItem mediaItem) { this.mediaItem = mediaItem; return this; }

        public Builder add(MediaItem mediaItem) { return add(mediaItem, C.TIME_UNSET); }

        /**
         * No method in this stub ever sets mediaSourceFactory, so adding a MediaItem here always
         * throws IllegalStateException. Media3's Builder has useDefaultMediaSourceFactory and
         * setMediaSourceFactory to set it first.
         */
        public Builder add(MediaItem mediaItem, long initialPlaceholderDurationMs) {
            if (mediaSourceFactory == null) throw new IllegalStateException("Must use useDefaultMediaSourceFactory or setMediaSourceFactory first.");
            return add(mediaSourceFactory.createMediaSource(mediaItem), initialPlaceholderDurationMs);
        }

        public Builder add(MediaSource mediaSource) { return add(mediaSource, C.TIME_UNSET); }

        public Builder add(MediaSource mediaSource, long initialPlaceholderDurationMs) {
            mediaSourceHoldersBuilder.add(new MediaSourceHolder(mediaSource, index++, Util.msToUs(initialPlaceholderDurationMs)));
            return this;
        }

        public ConcatenatingMediaSource2 build() {
            if (index == 0) throw new IllegalArgumentException("Must add at least one source to the concatenation.");
            if (mediaItem == null) mediaItem = MediaItem.fromUri(android.net.Uri.EMPTY);
            return new ConcatenatingMediaSource2(mediaItem, mediaSourceHoldersBuilder.build());
        }
    }

    static final class MediaSourceHolder {
        final MediaSource mediaSource;
        final int index;
        final long initialPlaceholderDurationUs;
        @Nullable Timeline timeline;

        MediaSourceHolder(MediaSource mediaSource, int index, long initialPlaceholderDurationUs) {
            this.mediaSource = mediaSource;
            this.index = index;
            this.initialPlaceholderDurationUs = initialPlaceholderDurationUs;
        }
    }

    private final MediaItem mediaItem;
    private final ImmutableList<MediaSourceHolder> mediaSourceHolders;
    private final IdentityHashMap<MediaPeriod, MediaSourceHolder> mediaSourceByMediaPeriod = new IdentityHashMap<>();

    private ConcatenatingMediaSource2(MediaItem mediaItem, ImmutableList<MediaSourceHolder> mediaSourceHolders) {
        this.mediaItem = mediaItem;
        this.mediaSourceHolders = mediaSourceHolders;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    protected void prepareSourceInternal(@Nullable androidx.media3.datasource.TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        for (MediaSourceHolder holder : mediaSourceHolders) prepareChildSource(holder.index, holder.mediaSource);
    }

    @Override
    protected void releaseSourceInternal() {
        super.releaseSourceInternal();
        for (MediaSourceHolder holder : mediaSourceHolders) holder.timeline = null;
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        Pair<?, ?> uid = (Pair<?, ?>) id.periodUid;
        MediaSourceHolder holder = mediaSourceHolders.get((Integer) uid.first);
        MediaPeriod mediaPeriod = holder.mediaSource.createPeriod(id.copyWithPeriodUid(uid.second), allocator, startPositionUs);
        mediaSourceByMediaPeriod.put(mediaPeriod, holder);
        return mediaPeriod;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        // This stub silently ignores a period it did not create and keeps every child source
        // enabled. Media3 requires the period to be known and disables child sources that have no
        // active periods left.
        MediaSourceHolder holder = mediaSourceByMediaPeriod.remove(mediaPeriod);
        if (holder != null) holder.mediaSource.releasePeriod(mediaPeriod);
    }

    @Nullable
    @Override
    protected MediaPeriodId getMediaPeriodIdForChildMediaPeriodId(Integer childSourceId, MediaPeriodId mediaPeriodId) {
        return mediaPeriodId.copyWithPeriodUid(Pair.create(childSourceId, mediaPeriodId.periodUid));
    }

    @Override
    protected int getWindowIndexForChildWindowIndex(Integer childSourceId, int windowIndex) {
        return 0;
    }

    @Override
    protected void onChildSourceInfoRefreshed(Integer childSourceId, MediaSource mediaSource, Timeline newTimeline) {
        mediaSourceHolders.get(childSourceId).timeline = newTimeline;
        for (MediaSourceHolder holder : mediaSourceHolders) if (holder.timeline == null) return;
        // This stub does not check that each child timeline is non-empty with exactly one window,
        // and ConcatenatedTimeline reads only window 0 of each child. Media3 rejects an empty
        // child timeline and one with more than one window.
        refreshSourceInfo(new ConcatenatedTimeline(mediaItem, mediaSourceHolders));
    }

    /** One window over all children's periods. */
    private static final class ConcatenatedTimeline extends Timeline {
        private final MediaItem mediaItem;
        private final Timeline[] timelines;
        private final int[] firstPeriodIndices;
        private final long[] windowOffsetsUs;
        private final int periodCount;
        private final long durationUs;
        private final boolean isSeekable;
        private final boolean isDynamic;
        private final long defaultPositionUs;
        private final long presentationStartTimeMs;
        private final long windowStartTimeMs;
        private final long elapsedRealtimeEpochOffsetMs;
        @Nullable private final Object manifest;

        ConcatenatedTimeline(MediaItem mediaItem, ImmutableList<MediaSourceHolder> holders) {
            this.mediaItem = mediaItem;
            int n = holders.size();
            timelines = new Timeline[n];
            firstPeriodIndices = new int[n];
            windowOffsetsUs = new long[n];
            Window window = new Window();
            int periods = 0;
            long offsetUs = 0;
            boolean seekable = true;
            boolean dynamic = false;
            for (int i = 0; i < n; i++) {
                timelines[i] = holders.get(i).timeline;
                firstPeriodIndices[i] = periods;
                windowOffsetsUs[i] = offsetUs;
                periods += timelines[i].getPeriodCount();
                timelines[i].getWindow(0, window);
                seekable &= window.isSeekable;
                dynamic |= window.isDynamic;
                long childDurationUs = window.durationUs != C.TIME_UNSET ? window.durationUs : holders.get(i).initialPlaceholderDurationUs;
                offsetUs = offsetUs == C.TIME_UNSET || childDurationUs == C.TIME_UNSET ? C.TIME_UNSET : offsetUs + childDurationUs;
            }
            timelines[0].getWindow(0, window);
            periodCount = periods;
            durationUs = offsetUs;
            isSeekable = seekable;
            isDynamic = dynamic;
            defaultPositionUs = window.defaultPositionUs;
            presentationStartTimeMs = window.presentationStartTimeMs;
            windowStartTimeMs = window.windowStartTimeMs;
            elapsedRealtimeEpochOffsetMs = window.elapsedRealtimeEpochOffsetMs;
            manifest = window.manifest;
        }

        private int childOfPeriod(int periodIndex) {
            for (int i = timelines.length - 1; i >= 0; i--) if (firstPeriodIndices[i] <= periodIndex) return i;
            return 0;
        }

        @Override public int getWindowCount() { return 1; }

        @Override
        public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
            return window.set(Window.SINGLE_WINDOW_UID, mediaItem, manifest, presentationStartTimeMs, windowStartTimeMs,
                    elapsedRealtimeEpochOffsetMs, isSeekable, isDynamic, null, defaultPositionUs, durationUs, 0,
                    periodCount - 1, 0);
        }

        @Override public int getPeriodCount() { return periodCount; }

        @Override
        public Period getPeriod(int periodIndex, Period period, boolean setIds) {
            int child = childOfPeriod(periodIndex);
            timelines[child].getPeriod(periodIndex - firstPeriodIndices[child], period, setIds);
            Window childWindow = timelines[child].getWindow(0, new Window());
            long positionInWindowUs = windowOffsetsUs[child] == C.TIME_UNSET ? C.TIME_UNSET
                    : windowOffsetsUs[child] + period.positionInWindowUs - childWindow.positionInFirstPeriodUs;
            Object uid = setIds ? Pair.create(child, period.uid) : null;
            return period.set(period.id, uid, 0, period.durationUs, positionInWindowUs);
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            if (!(uid instanceof Pair) || !(((Pair<?, ?>) uid).first instanceof Integer)) return C.INDEX_UNSET;
            int child = (Integer) ((Pair<?, ?>) uid).first;
            if (child < 0 || child >= timelines.length) return C.INDEX_UNSET;
            int childIndex = timelines[child].getIndexOfPeriod(((Pair<?, ?>) uid).second);
            return childIndex == C.INDEX_UNSET ? C.INDEX_UNSET : firstPeriodIndices[child] + childIndex;
        }

        @Override
        public Object getUidOfPeriod(int periodIndex) {
            int child = childOfPeriod(periodIndex);
            return Pair.create(child, timelines[child].getUidOfPeriod(periodIndex - firstPeriodIndices[child]));
        }
    }
}
