/*
 * Buffer request made of a mode string and three optional limits, each null when unset; equality
 * and hashing treat a null limit as a value of its own.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class BufferRequest {
    public final String mode;
    public final Integer minBufferMs;
    public final Integer maxBufferMs;
    public final Integer maxBufferBytes;

    public BufferRequest(String mode, Integer minBufferMs, Integer maxBufferMs, Integer maxBufferBytes) {
        this.mode = mode;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.maxBufferBytes = maxBufferBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BufferRequest)) return false;
        BufferRequest other = (BufferRequest) obj;
        // areEqual treats two nulls as equal, so an unset limit only matches another unset limit.
        return Intrinsics.areEqual(this.mode, other.mode) && Intrinsics.areEqual(this.minBufferMs, other.minBufferMs) && Intrinsics.areEqual(this.maxBufferMs, other.maxBufferMs) && Intrinsics.areEqual(this.maxBufferBytes, other.maxBufferBytes);
    }

    @Override
    public final int hashCode() {
        // mode is dereferenced here, so hashCode needs a non-null mode even though equals does
        // not.
        int hash = this.mode.hashCode();

        int minBufferMsHash = this.minBufferMs == null ? 0 : this.minBufferMs.hashCode();

        int maxBufferMsHash = this.maxBufferMs == null ? 0 : this.maxBufferMs.hashCode();

        int maxBufferBytesHash = this.maxBufferBytes == null ? 0 : this.maxBufferBytes.hashCode();
        // Unset limits count as 0; e.g. mode "a" with no limits gives 97 * 31 * 31 * 31 = 2889727.
        return maxBufferBytesHash + ((maxBufferMsHash + ((minBufferMsHash + (hash * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "YlBufferRequest(mode=" + this.mode + ", minBufferMs=" + this.minBufferMs + ", maxBufferMs=" + this.maxBufferMs + ", maxBufferBytes=" + this.maxBufferBytes + ")";
    }
}
