package app.playback;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import java.io.OutputStream;
import app.playback.ProtocolChecks;
import app.playback.RateLimiter;

/**
 * Circular buffer of 64 KiB in front of a stream; writes are paced by the rate limiter and may be
 * limited by a byte deadline.
 */
public final class RingBufferOutputStream extends OutputStream {
    public Long deadline;
    public final RateLimiter limiter;
    public final OutputStream out;
    public byte[] buffer;

    public int count;
    public int readPos;
    public long bytesWritten;
    public long lastWritten;
    public int burst;

    public RingBufferOutputStream(OutputStream outputStream, RateLimiter limiter) {
        this.out = outputStream;
        this.limiter = limiter;
        this.buffer = new byte[65536];
        // bytesWritten starts at 3073 rather than 0, which shifts the deadline budget measured
        // from lastWritten.
        this.bytesWritten = 3073L;
        this.burst = 2;
    }

    @Override
    public final void flush() {
        try {
            this.limiter.acquire();
            while (this.count > 0) {
                Long l = this.deadline;
                long jMin = Long.MAX_VALUE;
                if (l != null) {
                    // Budget left is deadline minus bytes since lastWritten, clamped to 0; a zero
                    // budget stops the flush with data still buffered.
                    long jLongValue = l.longValue() - (this.bytesWritten - this.lastWritten);
                    if (jLongValue < 0) {
                        jLongValue = 0;
                    }
                    jMin = jLongValue;
                }
                // Each chunk stops at the array end so the wrap happens on the next pass, e.g.
                // readPos 65000 with 2000 queued writes 536 first.
                int iMin = (int) Math.min(this.count, Math.min(this.buffer.length - this.readPos, jMin));
                if (iMin == 0) {
                    break;
                }
                this.out.write(this.buffer, this.readPos, iMin);
                this.limiter.acquire();
                this.readPos = (this.readPos + iMin) % this.buffer.length;
                this.count -= iMin;
                this.bytesWritten += iMin;
            }
            this.out.flush();
            this.limiter.acquire();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void write(int i) {
        this.limiter.acquire();
        if (this.count == this.buffer.length) {
            flush();
            // If flushing freed no space, the byte cannot be stored and the write fails.
            if (this.count == this.buffer.length) {
                ProtocolChecks.fail();
                throw null;
            }
        }
        byte[] bArr = this.buffer;
        int i2 = this.readPos;
        int i3 = this.count;
        bArr[(i2 + i3) % bArr.length] = (byte) i;
        this.count = i3 + 1;
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) {
        Intrinsics.checkNotNullParameter(bArr, "bytes");
        this.limiter.acquire();
        // A block larger than the free space after a flush fails outright; blocks over 64 KiB
        // never fit.
        if (i2 > this.buffer.length - this.count) {
            flush();
            if (i2 > this.buffer.length - this.count) {
                ProtocolChecks.fail();
                throw null;
            }
        }
        int i3 = 0;
        while (i3 < i2) {
            int i4 = this.readPos;
            int i5 = this.count;
            byte[] bArr2 = this.buffer;
            // Writes start after the queued data and wrap around the array end in at most two
            // copies.
            int i6 = (i4 + i5) % bArr2.length;
            int iMin = Math.min(i2 - i3, bArr2.length - i6);
            ArraysKt.copyInto(bArr, this.buffer, i6, i + i3, i + i3 + iMin);
            this.count += iMin;
            i3 += iMin;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
