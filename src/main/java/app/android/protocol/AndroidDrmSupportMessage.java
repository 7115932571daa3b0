/*
 * Immutable message describing DRM support for a player: a contract version, a player id, an
 * Android API level and whether the scheme is available. It converts to and from a four-entry
 * positional list whose order matches the constructor. Hashing chains the three long fields
 * through MessageUtils.mixLong before adding the boolean's hash.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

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
        return MessageUtils.equal(this.contractVersion, that.contractVersion) && MessageUtils.equal(this.playerId, that.playerId) && MessageUtils.equal(this.androidApi, that.androidApi) && MessageUtils.equal(this.schemeAvailable, that.schemeAvailable);
    }

    @Override
    public final int hashCode() {
        int result = AndroidDrmSupportMessage.class.hashCode();
        // The innermost mixLong takes contractVersion and the class hash times 31, then playerId
        // and androidApi wrap it, so the fields enter in declaration order with schemeAvailable
        // added last.
        return MessageUtils.mixLong(this.androidApi, MessageUtils.mixLong(this.playerId, MessageUtils.mixLong(this.contractVersion, result * 31, 31), 31), 31) + MessageUtils.hash(this.schemeAvailable);
    }

    @Override
    public final String toString() {
        return "AndroidDrmSupportMessage(contractVersion=" + this.contractVersion + ", playerId=" + this.playerId + ", androidApi=" + this.androidApi + ", schemeAvailable=" + this.schemeAvailable + ")";
    }

    /**
     * The list form sent on the channel: the fields in declaration order.
     */
    public final List<Object> toList() {
        // The primitives are boxed into Long and Boolean entries.
        return Arrays.asList(this.contractVersion, this.playerId, this.androidApi, this.schemeAvailable);
    }

    public static AndroidDrmSupportMessage fromList(List<Object> list) {
        // Longs go through PigeonCodec.toLong rather than a cast, while entry 3 is cast to Boolean
        // and unboxed into the boolean parameter, so a null there throws NullPointerException.
        return new AndroidDrmSupportMessage(PigeonCodec.toLong(list.get(0)), PigeonCodec.toLong(list.get(1)), PigeonCodec.toLong(list.get(2)), ((Boolean) list.get(3)));
    }
}
