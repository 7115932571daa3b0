/*
 * Immutable holder for a buffer of decoded audio bytes and the values needed to play it. Only data
 * is null-checked; the sample rate, channel count and timestamp are stored as passed, with no
 * range checks.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

/** Decoded PCM samples with their sample rate, channel count and timestamp. */
public final class NativePcmChunk {
    /**
     * The constructor stores the caller's array itself, so later writes by the caller show up in
     * this chunk.
     */
    public final byte[] data;
    public final int sampleRate;
    public final int channelCount;
    public final long presentationTimeUs;
    public NativePcmChunk(long presentationTimeUs, byte[] data,
                          int sampleRate, int channelCount) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.presentationTimeUs = presentationTimeUs;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NativePcmChunk)) return false;
        NativePcmChunk that = (NativePcmChunk) o;
        // Data is compared by reference (Intrinsics.areEqual) while hashCode uses Arrays.hashCode on the bytes.
        if (!Intrinsics.areEqual(this.data, that.data)) return false;
        if (this.sampleRate != that.sampleRate) return false;
        if (this.channelCount != that.channelCount) return false;
        if (this.presentationTimeUs != that.presentationTimeUs) return false;
        return true;
    }


    public int hashCode() {
        // Hashing starts from the array contents, so its cost grows with the data length.
        int result = Arrays.hashCode(data);
        result = 31 * result + Integer.hashCode(sampleRate);
        result = 31 * result + channelCount;
        result = 31 * result + Long.hashCode(presentationTimeUs);
        return result;
    }


    public String toString() {
        StringBuilder b = new StringBuilder();
        String arrayContents = Arrays.toString(data);
        b.append("YlNativePcmChunk(")
                .append("data=").append(arrayContents)
                .append(", sampleRate=").append(sampleRate)
                .append(", channelCount=").append(channelCount)
                .append(", presentationTimeUs=").append(presentationTimeUs);
        b.append(')');
        return b.toString();
    }
}
