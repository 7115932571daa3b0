/*
 * Holds bytes and threads reserved from a software decode budget and hands them back on close.
 */
package app.playback;

import dev.beltezo.yl_player_android.YlSoftwareDecodeBudget;

public final class DecodeBudgetLease implements AutoCloseable {
    public YlSoftwareDecodeBudget budget;
    public final long reservedBytes;
    public final int threads;

    public DecodeBudgetLease(YlSoftwareDecodeBudget budget, long reservedBytes, int threads) {
        this.budget = budget;
        this.reservedBytes = reservedBytes;
        this.threads = threads;
    }

    @Override
    public final void close() {
        YlSoftwareDecodeBudget release;
        // The budget is swapped for null under the lock and released outside it, so among repeated
        // or concurrent close calls only the first returns the reservation.
        synchronized (this) {
            release = this.budget;
            this.budget = null;
        }
        if (release != null) {
            release.release(this.reservedBytes, this.threads);
        }
    }
}
