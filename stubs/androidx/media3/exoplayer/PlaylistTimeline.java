// Stand-in for Media3's androidx.media3.exoplayer.PlaylistTimeline: the windows of the playlist's sources in order.
// Period uids are Pair(holder uid, child period uid); a source without a timeline yet shows a placeholder window.
package androidx.media3.exoplayer;

import android.util.Pair;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import java.util.List;

final class PlaylistTimeline extends Timeline {
    static final Object PLACEHOLDER_PERIOD_UID = new Object();
    static final Object PLACEHOLDER_WINDOW_UID = new Object();

    private final Timeline[] timelines;
    private final Object[] uids;
    private final MediaItem[] mediaItems;
    private final int[] firstWindowIndices;
    private final int[] firstPeriodIndices;
    private final int windowCount;
    private final int periodCount;

    /**
     * Unlike Media3's playlist timeline, this stub takes no shuffle order and overrides none of
     * the next, previous, first or last window lookups, which Media3 builds from that order.
     */
    PlaylistTimeline(List<Timeline> childTimelines, List<Object> holderUids, List<MediaItem> items) {
        int n = childTimelines.size();
        timelines = new Timeline[n];
        uids = holderUids.toArray();
        mediaItems = items.toArray(new MediaItem[0]);
        firstWindowIndices = new int[n];
        firstPeriodIndices = new int[n];
        int windows = 0;
        int periods = 0;
        for (int i = 0; i < n; i++) {
            timelines[i] = childTimelines.get(i);
            firstWindowIndices[i] = windows;
            firstPeriodIndices[i] = periods;
            windows += timelines[i] == null ? 1 : timelines[i].getWindowCount();
            periods += timelines[i] == null ? 1 : timelines[i].getPeriodCount();
        }
        windowCount = windows;
        periodCount = periods;
    }

    int getChildCount() { return timelines.length; }
    int getFirstWindowIndexOfChild(int child) { return firstWindowIndices[child]; }
    int getFirstPeriodIndexOfChild(int child) { return firstPeriodIndices[child]; }

    int getChildIndexByWindowIndex(int windowIndex) {
        for (int i = timelines.length - 1; i >= 0; i--) if (firstWindowIndices[i] <= windowIndex) return i;
        return 0;
    }

    int getChildIndexByPeriodIndex(int periodIndex) {
        for (int i = timelines.length - 1; i >= 0; i--) if (firstPeriodIndices[i] <= periodIndex) return i;
        return 0;
    }

    static Object getConcatenatedUid(Object holderUid, Object childUid) {
        return Pair.create(holderUid, childUid);
    }

    static Object getChildPeriodUid(Object concatenatedUid) {
        return ((Pair<?, ?>) concatenatedUid).second;
    }

    static Object getHolderUid(Object concatenatedUid) {
        return ((Pair<?, ?>) concatenatedUid).first;
    }

    @Override public int getWindowCount() { return windowCount; }
    @Override public int getPeriodCount() { return periodCount; }

    @Override
    public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        int child = getChildIndexByWindowIndex(windowIndex);
        Timeline timeline = timelines[child];
        if (timeline == null) {
            window.set(getConcatenatedUid(uids[child], PLACEHOLDER_WINDOW_UID), mediaItems[child], null, C.TIME_UNSET,
                    C.TIME_UNSET, C.TIME_UNSET, false, true, null, 0, C.TIME_UNSET, firstPeriodIndices[child],
                    firstPeriodIndices[child], 0);
            window.isPlaceholder = true;
            return window;
        }
        timeline.getWindow(windowIndex - firstWindowIndices[child], window, defaultPositionProjectionUs);
        window.uid = getConcatenatedUid(uids[child], window.uid);
        window.firstPeriodIndex += firstPeriodIndices[child];
        window.lastPeriodIndex += firstPeriodIndices[child];
        return window;
    }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
        int child = getChildIndexByPeriodIndex(periodIndex);
        Timeline timeline = timelines[child];
        if (timeline == null) {
            period.set(null, setIds ? getConcatenatedUid(uids[child], PLACEHOLDER_PERIOD_UID) : null,
                    firstWindowIndices[child], C.TIME_UNSET, 0);
            period.isPlaceholder = true;
            return period;
        }
        timeline.getPeriod(periodIndex - firstPeriodIndices[child], period, setIds);
        period.windowIndex += firstWindowIndices[child];
        if (setIds) period.uid = getConcatenatedUid(uids[child], period.uid);
        return period;
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        if (!(uid instanceof Pair)) return C.INDEX_UNSET;
        Object holderUid = getHolderUid(uid);
        Object childUid = getChildPeriodUid(uid);
        for (int i = 0; i < uids.length; i++) {
            if (!uids[i].equals(holderUid)) continue;
            if (timelines[i] == null) return PLACEHOLDER_PERIOD_UID.equals(childUid) ? firstPeriodIndices[i] : C.INDEX_UNSET;
            int childIndex = timelines[i].getIndexOfPeriod(childUid);
            return childIndex == C.INDEX_UNSET ? C.INDEX_UNSET : firstPeriodIndices[i] + childIndex;
        }
        return C.INDEX_UNSET;
    }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
        int child = getChildIndexByPeriodIndex(periodIndex);
        Timeline timeline = timelines[child];
        Object childUid = timeline == null ? PLACEHOLDER_PERIOD_UID : timeline.getUidOfPeriod(periodIndex - firstPeriodIndices[child]);
        return getConcatenatedUid(uids[child], childUid);
    }
}
