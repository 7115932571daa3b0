// Stand-in for Media3's androidx.media3.common.StreamKey.
package androidx.media3.common;

/**
 * Lacks Media3's equals, hashCode and compareTo, so keys compare by identity.
 */
public final class StreamKey {
    public final int periodIndex;
    public final int groupIndex;
    public final int streamIndex;

    public StreamKey(int periodIndex, int groupIndex, int streamIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.streamIndex = streamIndex;
    }
}
