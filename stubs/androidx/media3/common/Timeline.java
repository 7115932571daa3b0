// Stand-in for Media3's androidx.media3.common.Timeline (+ Window, Period); no ad support.
package androidx.media3.common;

import android.util.Pair;
import androidx.annotation.Nullable;
import java.util.Objects;

/**
 * Follows Media3's Timeline with windows and periods but no ad state; several methods below differ
 * from the library in edge cases.
 */
public abstract class Timeline {
    /** A window: a seekable span of one or more periods. */
    public static final class Window {
        public static final Object SINGLE_WINDOW_UID = new Object();
        private static final MediaItem PLACEHOLDER_MEDIA_ITEM = new MediaItem.Builder().setMediaId("androidx.media3.common.Timeline").build();

        public Object uid = SINGLE_WINDOW_UID;
        public MediaItem mediaItem = PLACEHOLDER_MEDIA_ITEM;
        @Nullable public Object manifest;
        public long presentationStartTimeMs;
        public long windowStartTimeMs;
        public long elapsedRealtimeEpochOffsetMs;
        public boolean isSeekable;
        public boolean isDynamic;
        @Nullable public MediaItem.LiveConfiguration liveConfiguration;
        public boolean isPlaceholder;
        public long defaultPositionUs;
        public long durationUs;
        public int firstPeriodIndex;
        public int lastPeriodIndex;
        public long positionInFirstPeriodUs;

        public Window set(Object uid, @Nullable MediaItem mediaItem, @Nullable Object manifest, long presentationStartTimeMs,
                          long windowStartTimeMs, long elapsedRealtimeEpochOffsetMs, boolean isSeekable, boolean isDynamic,
                          @Nullable MediaItem.LiveConfiguration liveConfiguration, long defaultPositionUs, long durationUs,
                          int firstPeriodIndex, int lastPeriodIndex, long positionInFirstPeriodUs) {
            this.uid = uid;
            this.mediaItem = mediaItem != null ? mediaItem : PLACEHOLDER_MEDIA_ITEM;
            this.manifest = manifest;
            this.presentationStartTimeMs = presentationStartTimeMs;
            this.windowStartTimeMs = windowStartTimeMs;
            this.elapsedRealtimeEpochOffsetMs = elapsedRealtimeEpochOffsetMs;
            this.isSeekable = isSeekable;
            this.isDynamic = isDynamic;
            this.liveConfiguration = liveConfiguration;
            this.defaultPositionUs = defaultPositionUs;
            this.durationUs = durationUs;
            this.firstPeriodIndex = firstPeriodIndex;
            this.lastPeriodIndex = lastPeriodIndex;
            this.positionInFirstPeriodUs = positionInFirstPeriodUs;
            this.isPlaceholder = false;
            return this;
        }

        public long getDefaultPositionMs() { return C.usToMs(defaultPositionUs); }
        public long getDefaultPositionUs() { return defaultPositionUs; }
        public long getDurationMs() { return C.usToMs(durationUs); }
        public long getDurationUs() { return durationUs; }

        public boolean isLive() { return liveConfiguration != null; }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof Window)) return false;
            Window w = (Window) o;
            return Objects.equals(uid, w.uid) && Objects.equals(mediaItem, w.mediaItem) && Objects.equals(manifest, w.manifest)
                    && Objects.equals(liveConfiguration, w.liveConfiguration) && presentationStartTimeMs == w.presentationStartTimeMs
                    && windowStartTimeMs == w.windowStartTimeMs && elapsedRealtimeEpochOffsetMs == w.elapsedRealtimeEpochOffsetMs
                    && isSeekable == w.isSeekable && isDynamic == w.isDynamic && isPlaceholder == w.isPlaceholder
                    && defaultPositionUs == w.defaultPositionUs && durationUs == w.durationUs
                    && firstPeriodIndex == w.firstPeriodIndex && lastPeriodIndex == w.lastPeriodIndex
                    && positionInFirstPeriodUs == w.positionInFirstPeriodUs;
        }

        @Override
        public int hashCode() {
            return Objects.hash(uid, mediaItem, manifest, liveConfiguration, presentationStartTimeMs, windowStartTimeMs,
                    elapsedRealtimeEpochOffsetMs, isSeekable, isDynamic, isPlaceholder, defaultPositionUs, durationUs,
                    firstPeriodIndex, lastPeriodIndex, positionInFirstPeriodUs);
        }
    }

    /** A period: one piece of media within a window. */
    public static final class Period {
        @Nullable public Object id;
        @Nullable public Object uid;
        public int windowIndex;
        public long durationUs;
        public long positionInWindowUs;
        public boolean isPlaceholder;

        public Period set(@Nullable Object id, @Nullable Object uid, int windowIndex, long durationUs, long positionInWindowUs) {
            this.id = id;
            this.uid = uid;
            this.windowIndex = windowIndex;
            this.durationUs = durationUs;
            this.positionInWindowUs = positionInWindowUs;
            this.isPlaceholder = false;
            return this;
        }

        public long getDurationMs() { return C.usToMs(durationUs); }
        public long getDurationUs() { return durationUs; }
        public long getPositionInWindowUs() { return positionInWindowUs; }
        /**
         * Always returns INDEX_UNSET here, whereas Media3 looks the position up in the period's ad
         * playback state.
         */
        public int getAdGroupIndexAfterPositionUs(long positionUs) { return C.INDEX_UNSET; }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof Period)) return false;
            Period p = (Period) o;
            return Objects.equals(id, p.id) && Objects.equals(uid, p.uid) && windowIndex == p.windowIndex
                    && durationUs == p.durationUs && positionInWindowUs == p.positionInWindowUs && isPlaceholder == p.isPlaceholder;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, uid, windowIndex, durationUs, positionInWindowUs, isPlaceholder);
        }
    }

    public static final Timeline EMPTY = new Timeline() {
        @Override public int getWindowCount() { return 0; }
        @Override public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) { throw new IndexOutOfBoundsException(); }
        @Override public int getPeriodCount() { return 0; }
        @Override public Period getPeriod(int periodIndex, Period period, boolean setIds) { throw new IndexOutOfBoundsException(); }
        @Override public int getIndexOfPeriod(Object uid) { return C.INDEX_UNSET; }
        @Override public Object getUidOfPeriod(int periodIndex) { throw new IndexOutOfBoundsException(); }
    };

    protected Timeline() {}

    public final boolean isEmpty() { return getWindowCount() == 0; }

    public abstract int getWindowCount();

    /**
     * Any repeat mode other than ONE or ALL is treated as OFF here, whereas Media3 throws
     * IllegalStateException for an unknown mode, and the same holds for getPreviousWindowIndex.
     */
    public int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        if (repeatMode == Player.REPEAT_MODE_ONE) return windowIndex;
        if (windowIndex == getLastWindowIndex(shuffleModeEnabled)) {
            return repeatMode == Player.REPEAT_MODE_ALL ? getFirstWindowIndex(shuffleModeEnabled) : C.INDEX_UNSET;
        }
        return windowIndex + 1;
    }

    public int getPreviousWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        if (repeatMode == Player.REPEAT_MODE_ONE) return windowIndex;
        if (windowIndex == getFirstWindowIndex(shuffleModeEnabled)) {
            return repeatMode == Player.REPEAT_MODE_ALL ? getLastWindowIndex(shuffleModeEnabled) : C.INDEX_UNSET;
        }
        return windowIndex - 1;
    }

    public int getLastWindowIndex(boolean shuffleModeEnabled) { return isEmpty() ? C.INDEX_UNSET : getWindowCount() - 1; }
    public int getFirstWindowIndex(boolean shuffleModeEnabled) { return isEmpty() ? C.INDEX_UNSET : 0; }

    public final Window getWindow(int windowIndex, Window window) {
        return getWindow(windowIndex, window, 0);
    }

    public abstract Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs);

    public abstract int getPeriodCount();

    public final Period getPeriod(int periodIndex, Period period) {
        return getPeriod(periodIndex, period, false);
    }

    public abstract Period getPeriod(int periodIndex, Period period, boolean setIds);

    public abstract int getIndexOfPeriod(Object uid);

    public abstract Object getUidOfPeriod(int periodIndex);

    /** The (period uid, period position) of a window position; the window's default position if unset. */
    public final Pair<Object, Long> getPeriodPositionUs(Window window, Period period, int windowIndex, long windowPositionUs) {
        getWindow(windowIndex, window, 0);
        if (windowPositionUs == C.TIME_UNSET) {
            windowPositionUs = window.getDefaultPositionUs();
            // An unset default position falls back to 0 here; Media3 does not substitute 0 and
            // instead yields no result for that case.
            if (windowPositionUs == C.TIME_UNSET) windowPositionUs = 0;
        }
        int periodIndex = window.firstPeriodIndex;
        getPeriod(periodIndex, period, true);
        long periodPositionUs = window.positionInFirstPeriodUs + windowPositionUs;
        while (periodIndex < window.lastPeriodIndex && period.durationUs != C.TIME_UNSET
                && periodPositionUs >= period.durationUs) {
            periodPositionUs -= period.durationUs;
            getPeriod(++periodIndex, period, true);
        }
        // The result is only floored at 0. Media3 also caps it at the period's duration minus one
        // and checks the window index first.
        return Pair.create(period.uid, Math.max(0, periodPositionUs));
    }

    /**
     * Compares only windows and periods, while Media3's equals also compares the shuffled window
     * order.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Timeline)) return false;
        Timeline other = (Timeline) obj;
        if (other.getWindowCount() != getWindowCount() || other.getPeriodCount() != getPeriodCount()) return false;
        Window w1 = new Window(), w2 = new Window();
        for (int i = 0; i < getWindowCount(); i++) {
            if (!getWindow(i, w1).equals(other.getWindow(i, w2))) return false;
        }
        Period p1 = new Period(), p2 = new Period();
        for (int i = 0; i < getPeriodCount(); i++) {
            if (!getPeriod(i, p1, true).equals(other.getPeriod(i, p2, true))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Window window = new Window();
        Period period = new Period();
        int result = 217 + getWindowCount();
        for (int i = 0; i < getWindowCount(); i++) result = 31 * result + getWindow(i, window).hashCode();
        result = 31 * result + getPeriodCount();
        for (int i = 0; i < getPeriodCount(); i++) result = 31 * result + getPeriod(i, period, true).hashCode();
        return result;
    }
}
