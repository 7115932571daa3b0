package observers;

import app.format.FormatFilter;
import app.playback.StreamOffset;
import app.playback.UidGenerationKey;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.functions.Function1;

/**
 * State a PlaybackSession shares with its video renderer: which period each output stream (start
 * position, offset) belongs to, under which video load generation; the geometry and DASH coverage
 * the renderer last saw; and the last (key, geometry, coverage) it posted. The renderer posts
 * attach work through taskQueue (a Function1 taking a Function0) to the session, which calls
 * target with (period uid, geometry, coverage) when the generation still matches.
 */
public final class PlaybackObserver {
    public final Object taskQueue;
    public final Object target;
    /**
     * Keyed by (start position, offset); registering the same pair again replaces its period and
     * generation.
     */
    public final LinkedHashMap streamKeys = new LinkedHashMap();
    /**
     * Stamped into each key when registered; a later generation no longer matches older keys.
     */
    public final AtomicLong videoLoadGeneration = new AtomicLong();
    public volatile Object videoGeometry;
    public volatile Object dashCoverage;
    public volatile Object surfaceAttachedSnapshot;
    public volatile FormatFilter formatListener;

    public PlaybackObserver(Function1 taskQueue, Object target) {
        this.taskQueue = taskQueue;
        this.target = target;
    }

    /** Records the stream (start position, offset) as belonging to the period, under the current generation. */
    public final void registerStream(long positionUs, long offsetUs, Object periodUid) {
        // A stream with no period uid is not recorded.
        if (periodUid != null) {
            this.streamKeys.put(new StreamOffset(positionUs, offsetUs), new UidGenerationKey(this.videoLoadGeneration.get(), periodUid));
        }
    }

    /**
     * The stream being output after a reset or disable: the keys and the last posted snapshot are
     * dropped, and the current stream, when all three values are known, registered again.
     */
    public final void reportOutputStream(Long startPositionUs, Long streamOffsetUs, Object periodUid) {
        // Cleared first, so no key of the old stream survives even when the new values are
        // incomplete.
        this.streamKeys.clear();
        this.surfaceAttachedSnapshot = null;
        if (startPositionUs != null && streamOffsetUs != null && periodUid != null) {
            registerStream(startPositionUs, streamOffsetUs, periodUid);
        }
    }
}
