package app.android.protocol;

import equality.Equality;
import hashing.HashCombiner;

/**
 * The three numeric fields are carried as long values, and schemeAvailable is a plain boolean.
 */
public final class AndroidDrmSupportMessage {
    public final long contractVersion;
    public final long playerId;
    public final long androidApi;
    public final boolean schemeAvailable;

    public AndroidDrmSupportMessage(long contractVersion, long playerId, long androidApi, boolean schemeAvailable) {
        this.contractVersion = contractVersion;
        this.playerId = playerId;
        this.androidApi = androidApi;
        this.schemeAvailable = schemeAvailable;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !other.getClass().equals(AndroidDrmSupportMessage.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        AndroidDrmSupportMessage that = (AndroidDrmSupportMessage) other;
        // Equality includes contractVersion, so a support report from a different contract version
        // is never equal to an otherwise identical one.
        return Equality.equal(this.contractVersion, that.contractVersion) && Equality.equal(this.playerId, that.playerId) && Equality.equal(this.androidApi, that.androidApi) && Equality.equal(this.schemeAvailable, that.schemeAvailable);
    }

    @Override
    public final int hashCode() {
        int result = AndroidDrmSupportMessage.class.hashCode();
        // The longs are mixed in declaration order starting from the class hash times 31. The
        // boolean is added last without a further multiply.
        return HashCombiner.mixLong(this.androidApi, HashCombiner.mixLong(this.playerId, HashCombiner.mixLong(this.contractVersion, result * 31, 31), 31), 31) + Equality.hash(this.schemeAvailable);
    }

    @Override
    public final String toString() {
        return "AndroidDrmSupportMessage(contractVersion=" + this.contractVersion + ", playerId=" + this.playerId + ", androidApi=" + this.androidApi + ", schemeAvailable=" + this.schemeAvailable + ")";
    }
}
