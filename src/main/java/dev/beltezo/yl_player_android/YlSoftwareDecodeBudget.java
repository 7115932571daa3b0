/*
 * Tracks decoded-memory use for one decoder against a ResourcePool that many budgets share. Every
 * counter change happens under the pool lock. reserve admits a request only if it fits within the
 * smallest byte and frame limits among the registered budgets, and then updates both this budget's
 * totals and the pool's. Any rejected or invalid request closes the budget for good, so later
 * reservations also fail. Native callers use numbered receipts instead of lease objects, and a
 * closed budget leaves the pool only once all its bytes and frames are released.
 */
package dev.beltezo.yl_player_android;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.playback.PlayerException;
import app.playback.DecodeBudgetLease;
import app.playback.DecodeLimits;
import app.playback.ResourcePool;
import app.playback.ErrorKind;
import app.playback.SoftwareDecodeObservation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class YlSoftwareDecodeBudget implements AutoCloseable {
    private final ResourcePool pool;
    private final Object id;
    /**
     * Maps a receipt number to the lease for a native reservation; receipts start at 1 because
     * nextReceipt begins at 0, which leaves 0 free as the failure value.
     */
    private final Map<Long, DecodeBudgetLease> nativeReceipts;
    private DecodeLimits limits;
    private long nextReceipt;
    private long bytes;
    private int frames;
    private boolean closed;

    public YlSoftwareDecodeBudget(DecodeLimits limits, ResourcePool resourcePool) {
        Intrinsics.checkNotNullParameter(limits, "limits");
        Intrinsics.checkNotNullParameter(resourcePool, "pool");
        this.pool = resourcePool;
        this.id = new Object();
        this.nativeReceipts = new LinkedHashMap();
        synchronized (resourcePool.lock) {
            // The budget joins the pool under its lock, so reserve always sees its limits.
            this.limits = limits;
            resourcePool.entries.put(this.id, this);
        }
    }

    // Default-argument form: bit 2 of the mask selects the shared default pool.
    public YlSoftwareDecodeBudget(DecodeLimits limits, ResourcePool resourcePool, int mask, DefaultConstructorMarker marker) {
        this(limits, (mask & 2) != 0 ? ResourcePool.instance : resourcePool);
    }

    private Void exhausted() {
        throw new PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null);
    }

    /**
     * Marks the budget closed, drops it from the pool if nothing is outstanding, and always throws
     * RESOURCE_EXHAUSTED, so the throw that callers place after it is never reached.
     */
    private Void fail() {
        closed = true;
        removeEmpty();
        return exhausted();
    }

    public final void release(long releasedBytes, int releasedFrames) {
        synchronized (pool.lock) {
            // The amounts must match an earlier reservation; this budget's totals and the pool's
            // totals drop by the same values.
            bytes -= releasedBytes;
            frames -= releasedFrames;
            pool.totalBytes -= releasedBytes;
            pool.count -= releasedFrames;
            removeEmpty();
        }
    }

    private void removeEmpty() {
        if (closed && bytes == 0 && frames == 0) {
            pool.entries.remove(id);
        }
    }

    @Override
    public void close() {
        synchronized (pool.lock) {
            closed = true;
            removeEmpty();
        }
    }

    public final void observe(Function0 producer) {
        Intrinsics.checkNotNullParameter(producer, "producer");
        synchronized (pool.lock) {
            SoftwareDecodeObservation observation = (SoftwareDecodeObservation) producer.invoke();
            // An observation is accepted only while the budget is open and all three timings are
            // non-negative; otherwise the budget closes and RESOURCE_EXHAUSTED is thrown.
            if (!closed && observation.monotonicNs >= 0 && observation.cumulativeCpuNs >= 0 && observation.decodeWallNs >= 0) {
                return;
            }
            fail();
            throw null;
        }
    }

    public final void releaseNative(long receipt) {
        DecodeBudgetLease lease = null;
        synchronized (pool.lock) {
            // An unknown or already used receipt finds nothing and is ignored; the lease is closed
            // only after the lock is released.
            lease = nativeReceipts.remove(receipt);
        }
        if (lease != null) {
            lease.close();
        }
    }

    public final DecodeBudgetLease reserve(long byteCount, int frameCount) {
        synchronized (pool.lock) {
            // A zero byte count is rejected but zero frames are allowed, which reservePacket
            // relies on.
            if (closed || byteCount <= 0 || frameCount < 0) {
                fail();
                throw null;
            }
            // The pool-wide limits are the tightest among the budgets registered in the pool
            // (this one included).
            long maxBytes = limits.maxBytes;
            Iterator byteBudgets = pool.entries.values().iterator();
            while (byteBudgets.hasNext()) {
                maxBytes = Math.min(maxBytes, ((YlSoftwareDecodeBudget) byteBudgets.next()).limits.maxBytes);
            }
            int maxFrames = limits.maxFrames;
            Iterator frameBudgets = pool.entries.values().iterator();
            while (frameBudgets.hasNext()) {
                maxFrames = Math.min(maxFrames, ((YlSoftwareDecodeBudget) frameBudgets.next()).limits.maxFrames);
            }
            long totalBytes = pool.totalBytes;
            // Headroom is checked by subtraction. For example, if the smallest maxBytes is 60 and
            // 50 bytes are in use, at most 10 more fit, so a 20-byte request fails and closes this
            // budget.
            if (byteCount <= maxBytes - totalBytes) {
                int count = pool.count;
                if (frameCount <= maxFrames - count) {
                    pool.totalBytes = totalBytes + byteCount;
                    pool.count = count + frameCount;
                    bytes += byteCount;
                    frames += frameCount;
                    return new DecodeBudgetLease(this, byteCount, frameCount);
                }
            }
            fail();
            throw null;
        }
    }

    // Returns 0 when the reservation could not be made.
    public final long reserveNative(long byteCount, int frameCount) {
        try {
            synchronized (pool.lock) {
                // Receipt numbering runs out at Long.MAX_VALUE, which fails the same way a
                // rejected reservation does.
                if (nextReceipt == Long.MAX_VALUE) {
                    fail();
                    throw null;
                }
                DecodeBudgetLease lease = reserve(byteCount, frameCount);
                long receipt = nextReceipt + 1;
                nextReceipt = receipt;
                nativeReceipts.put(receipt, lease);
                return receipt;
            }
        } catch (PlayerException unused) {
            // A rejected reservation and running out of receipts both reach the native side as 0.
            return 0;
        }
    }

    public final DecodeBudgetLease reservePacket(int packetBytes) {
        synchronized (pool.lock) {
            if (packetBytes > 0) {
                // A packet holds bytes only; it takes no frame.
                return reserve(packetBytes, 0);
            }
            fail();
            throw null;
        }
    }
}
