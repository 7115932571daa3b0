/*
 * Buffers writes in a 64 KiB circular byte array and passes them on to the wrapped stream when
 * flushed, calling the rate limiter around each step. Writers append at (readPos + count) modulo
 * the capacity. flush drains from readPos in chunks that stop at the array end, so data that wraps
 * around goes out in two writes. When deadline is set, it caps how many bytes may be sent beyond
 * lastWritten, and flush stops early once that budget is used up. A write that still doesn't fit
 * after a flush calls ProtocolChecks.fail.
 */
package app.playback;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import java.io.OutputStream;
import app.playback.ProtocolChecks;
import app.playback.RateLimiter;

public final class RingBufferOutputStream extends OutputStream {
    /**
     * A byte budget, not a time. When set, flush sends at most this many bytes beyond lastWritten,
     * as counted in bytesWritten.
     */
    public Long deadline;
    public final RateLimiter limiter;
    public final OutputStream out;
    /**
     * Fixed 64 KiB ring. The buffered bytes run from readPos for count bytes and wrap at the array
     * end.
     */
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
        this.bytesWritten = 3073L;
        this.burst = 2;
    }

    @Override
    public final void flush() {
        try {
            this.limiter.acquire();
            while (this.count > 0) {
                Long deadline = this.deadline;
                long budget = Long.MAX_VALUE;
                if (deadline != null) {
                    // Example: deadline 1000 with 800 bytes counted since lastWritten leaves 200
                    // for this round; 1200 counted clamps to 0.
                    long left = deadline.longValue() - (this.bytesWritten - this.lastWritten);
                    if (left < 0) {
                        left = 0;
                    }
                    budget = left;
                }
                // The chunk is the smallest of the buffered count, the bytes before the array end
                // and the budget. With readPos 65000 and count 1000, the first chunk is 536,
                // readPos wraps to 0, and the next chunk is 464.
                int chunk = (int) Math.min(this.count, Math.min(this.buffer.length - this.readPos, budget));
                // A zero budget ends the loop instead of spinning, and any unsent bytes stay
                // buffered. The wrapped stream is still flushed afterwards.
                if (chunk == 0) {
                    break;
                }
                this.out.write(this.buffer, this.readPos, chunk);
                this.limiter.acquire();
                this.readPos = (this.readPos + chunk) % this.buffer.length;
                this.count -= chunk;
                this.bytesWritten += chunk;
            }
            this.out.flush();
            this.limiter.acquire();
        } catch (IOException e) {
            // IOException from the wrapped stream is rethrown unchanged, even though this override
            // declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void write(int b) {
        this.limiter.acquire();
        // When the ring is full, a flush is tried to make room. If the byte budget kept flush from
        // draining anything, the write fails.
        if (this.count == this.buffer.length) {
            flush();
            if (this.count == this.buffer.length) {
                ProtocolChecks.fail();
                throw null;
            }
        }
        byte[] buffer = this.buffer;
        int readPos = this.readPos;
        int count = this.count;
        // Stores at the first free slot after the buffered data. Example: readPos 65530 with count
        // 10 writes to index 4.
        buffer[(readPos + count) % buffer.length] = (byte) b;
        this.count = count + 1;
    }

    @Override
    public final void write(byte[] bytes, int offset, int length) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        this.limiter.acquire();
        // The whole array must fit in the free space, so a length above 65536 can never succeed.
        if (length > this.buffer.length - this.count) {
            flush();
            if (length > this.buffer.length - this.count) {
                ProtocolChecks.fail();
                throw null;
            }
        }
        int copied = 0;
        while (copied < length) {
            int readPos = this.readPos;
            int count = this.count;
            byte[] buffer = this.buffer;
            int writePos = (readPos + count) % buffer.length;
            // Copies in at most two pieces, split at the array end. Example: writePos 65000 with
            // length 1000 copies 536 bytes there and 464 bytes at index 0.
            int chunk = Math.min(length - copied, buffer.length - writePos);
            ArraysKt.copyInto(bytes, this.buffer, writePos, offset + copied, offset + copied + chunk);
            this.count += chunk;
            copied += chunk;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
