/*
 * Immutable value whose equality and hash combine the duration, the seekable flag and the stream
 * list.
 */
package app.playback;

import java.util.ArrayList;

/** Media facts reported by the native side: duration, seekability and streams. */
public final class MediaInfo {
    public final long durationUs;
    public final boolean seekable;
    /**
     * A raw ArrayList whose element type is not fixed here; equals and hashCode delegate to the
     * list, so they depend on the elements' own equality and on their order.
     */
    public final ArrayList streams;

    public MediaInfo(long durationUs, boolean seekable, ArrayList streams) {
        this.durationUs = durationUs;
        this.seekable = seekable;
        this.streams = streams;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaInfo)) return false;
        MediaInfo that = (MediaInfo) o;
        return durationUs == that.durationUs
                && seekable == that.seekable
                && streams.equals(that.streams);
    }

    @Override
    public int hashCode() {
        // Computes 31*(31*h(duration)+h(seekable))+h(streams); a true seekable flag contributes
        // Boolean.hashCode(true), which is 1231.
        return 31 * (31 * Long.hashCode(durationUs) + Boolean.hashCode(seekable)) + streams.hashCode();
    }

    @Override
    public String toString() {
        return "YlNativeMediaInfo(durationUs=" + durationUs + ", seekable=" + seekable + ", streams=" + streams + ")";
    }
}
