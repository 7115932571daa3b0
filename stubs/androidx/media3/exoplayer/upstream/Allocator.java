// Stand-in for Media3's androidx.media3.exoplayer.upstream.Allocator.
package androidx.media3.exoplayer.upstream;

import androidx.annotation.Nullable;

public interface Allocator {
    /** A node in a chain of allocations. */
    interface AllocationNode {
        Allocation getAllocation();

        @Nullable
        AllocationNode next();
    }

    Allocation allocate();

    void release(Allocation allocation);

    void release(@Nullable AllocationNode allocationNode);

    void trim();

    int getTotalBytesAllocated();
}
