/*
 * Immutable native packet holding a stream index, payload bytes, presentation, decode and duration
 * times, and a key-frame flag. It implements AutoCloseable so it can sit in try-with-resources,
 * though close frees nothing. equals covers the six fields, while hashCode and toString also
 * account for a seventh ownership slot that is fixed at null.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

/** A native packet: stream index, payload and timing. */
public final class Packet implements java.lang.AutoCloseable {
    public final int streamIndex;
    /**
     * Holds the caller's array as is, and the constructor requires it to be non-null.
     */
    public final byte[] data;
    public final long presentationTimeUs;
    public final long decodeTimeUs;
    public final long durationUs;
    public final boolean keyFrame;
    public Packet(int streamIndex, byte[] data, long presentationTimeUs,
                  long decodeTimeUs, long durationUs, boolean keyFrame) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.streamIndex = streamIndex;
        this.data = data;
        this.presentationTimeUs = presentationTimeUs;
        this.decodeTimeUs = decodeTimeUs;
        this.durationUs = durationUs;
        this.keyFrame = keyFrame;
    }

    /** Nothing to release. */
    public void close() {}

    public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Packet)) return false;
    Packet that = (Packet) o;
    if (this.streamIndex != that.streamIndex) return false;
    // The data arrays are compared by reference (Intrinsics.areEqual) while hashCode uses Arrays.hashCode.
    if (!Intrinsics.areEqual(this.data, that.data)) return false;
    if (this.presentationTimeUs != that.presentationTimeUs) return false;
    if (this.decodeTimeUs != that.decodeTimeUs) return false;
    if (this.durationUs != that.durationUs) return false;
    if (this.keyFrame != that.keyFrame) return false;
    return true;
  }


    public int hashCode() {
    int result = Integer.hashCode(streamIndex);
    // Hashes the byte contents, so the cost grows with the payload size.
    result = 31 * result + Arrays.hashCode(data);
    result = 31 * result + Long.hashCode(presentationTimeUs);
    result = 31 * result + Long.hashCode(decodeTimeUs);
    result = 31 * result + Long.hashCode(durationUs);
    result = 31 * result + Boolean.hashCode(keyFrame);
    // ownership is always null
    result = 31 * result;
    return result;
  }


    public String toString() {
    StringBuilder b = new StringBuilder();
      // Every byte is printed, so large packets give long strings.
      String arrayContents = Arrays.toString(data);
      b.append("YlNativePacket(")
        .append("streamIndex=").append(streamIndex)
        .append(", data=").append(arrayContents)
        .append(", presentationTimeUs=").append(presentationTimeUs)
        .append(", decodeTimeUs=").append(decodeTimeUs)
        .append(", durationUs=").append(durationUs)
        .append(", keyFrame=").append(keyFrame)
        .append(", ownership=").append((Object) null);
    b.append(')');
    return b.toString();
  }
}
