/*
 * Value type tying a session identity and its player lease to the job a background release runs
 * under, with equality, hashing and a text form over all three.
 */
package app.playback;

import kotlinx.coroutines.CompletableJob;
import kotlin.jvm.internal.Intrinsics;

public final class BackgroundRelease {
    public final SessionIdentity identity;
    public final PlayerLease lease;
    public final CompletableJob completion;

    /** The job that the release runs under (its completion). */
    public final CompletableJob getJob() {
        return this.completion;
    }

    public BackgroundRelease(SessionIdentity identity, PlayerLease lease, CompletableJob completion) {
        // Only identity is checked for null here, yet equals and hashCode also call methods on
        // lease and completion, so those must be non-null too.
        Intrinsics.checkNotNullParameter(identity, "identity");
        this.identity = identity;
        this.lease = lease;
        this.completion = completion;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BackgroundRelease)) return false;
        BackgroundRelease other = (BackgroundRelease) obj;
        return Intrinsics.areEqual(this.identity, other.identity) && this.lease.equals(other.lease) && this.completion.equals(other.completion);
    }

    @Override
    public final int hashCode() {
        // A 31-based fold over the three hash codes in the order equals compares them: (identity *
        // 31 + lease) * 31 + completion.
        return this.completion.hashCode() + ((this.lease.hashCode() + (this.identity.hashCode() * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("BackgroundRelease(identity=");
        sb.append(this.identity);
        sb.append(", lease=");
        sb.append(this.lease);
        sb.append(", completion=");
        sb.append(this.completion);
        sb.append(")");
        return sb.toString();
    }
}
