// Stand-in for Media3's androidx.media3.exoplayer.upstream.DefaultAllocator: pooled fixed-size allocations.
package androidx.media3.exoplayer.upstream;

import androidx.annotation.Nullable;
import java.util.ArrayDeque;

public final class DefaultAllocator implements Allocator {
    private final boolean trimOnReset;
    private final int individualAllocationSize;
    private final ArrayDeque<Allocation> available = new ArrayDeque<>();
    private int targetBufferSize;
    private int allocatedCount;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this(trimOnReset, individualAllocationSize, 0);
    }

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize, int initialAllocationCount) {
        if (individualAllocationSize <= 0 || initialAllocationCount < 0) throw new IllegalArgumentException();
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
        for (int i = 0; i < initialAllocationCount; i++) {
            // Media3 carves its initial allocations from one shared array; here each one gets its
            // own array.
            available.add(new Allocation(new byte[individualAllocationSize], 0));
        }
    }

    public synchronized void reset() {
        if (trimOnReset) setTargetBufferSize(0);
    }

    public synchronized void setTargetBufferSize(int targetBufferSize) {
        boolean targetBufferSizeReduced = targetBufferSize < this.targetBufferSize;
        this.targetBufferSize = targetBufferSize;
        if (targetBufferSizeReduced) trim();
    }

    @Override
    public synchronized Allocation allocate() {
        allocatedCount++;
        Allocation allocation = available.poll();
        return allocation != null ? allocation : new Allocation(new byte[individualAllocationSize], 0);
    }

    @Override
    public synchronized void release(Allocation allocation) {
        available.add(allocation);
        allocatedCount--;
        notifyAll();
    }

    @Override
    public synchronized void release(@Nullable AllocationNode allocationNode) {
        while (allocationNode != null) {
            available.add(allocationNode.getAllocation());
            allocatedCount--;
            allocationNode = allocationNode.next();
        }
        notifyAll();
    }

    @Override
    public synchronized void trim() {
        int targetAllocationCount = (targetBufferSize + individualAllocationSize - 1) / individualAllocationSize;
        // Media3 keeps allocations from its initial block when trimming; this stub may drop them
        // too.
        int targetAvailableCount = Math.max(0, targetAllocationCount - allocatedCount);
        while (available.size() > targetAvailableCount) available.poll();
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        return allocatedCount * individualAllocationSize;
    }
}
