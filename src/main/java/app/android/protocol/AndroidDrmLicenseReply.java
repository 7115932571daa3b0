/*
 * Immutable reply to a DRM license exchange, holding the exchange id, the license response bytes
 * and a failure code string, and converted to and from a positional list for the channel. toList
 * and fromList must agree on index order (0 id, 1 response, 2 failure code), so a field added or
 * moved has to change both. Equality and hashing go field by field through MessageUtils.
 */
package app.android.protocol;

import java.util.List;
import util.MessageUtils;
import java.util.Arrays;

public final class AndroidDrmLicenseReply {
    public final AndroidDrmExchangeId licenseId;
    public final byte[] response;
    public final String failureCode;

    public AndroidDrmLicenseReply(AndroidDrmExchangeId licenseId, byte[] response, String failureCode) {
        this.licenseId = licenseId;
        this.response = response;
        this.failureCode = failureCode;
    }

    @Override
    public final boolean equals(Object other) {
        // Exact class comparison rather than instanceof; the null test runs first so getClass is
        // never called on null.
        if (other == null || !other.getClass().equals(AndroidDrmLicenseReply.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        AndroidDrmLicenseReply that = (AndroidDrmLicenseReply) other;
        return MessageUtils.equal(this.licenseId, that.licenseId) && MessageUtils.equal(this.response, that.response) && MessageUtils.equal(this.failureCode, that.failureCode);
    }

    @Override
    public final int hashCode() {
        // Seeded with the class hash, then id, response and failure code are folded in with
        // multiplier 31 in that order.
        int result = AndroidDrmLicenseReply.class.hashCode();
        return (31 * ((31 * ((31 * result) + MessageUtils.hash(this.licenseId))) + MessageUtils.hash(this.response))) + MessageUtils.hash(this.failureCode);
    }

    @Override
    public final String toString() {
        byte[] response = this.response;
        // Arrays.toString prints the bytes element by element instead of the array's identity.
        return "AndroidDrmLicenseReply(id=" + this.licenseId + ", response=" + (response != null ? Arrays.toString(response) : null) + ", failureCode=" + this.failureCode + ")";
    }

    /**
     * The list form sent on the channel: the fields in declaration order.
     */
    public final List<Object> toList() {
        return Arrays.asList(this.licenseId, this.response, this.failureCode);
    }

    public static AndroidDrmLicenseReply fromList(List<Object> list) {
        // Unchecked positional casts: a list shorter than three entries, or one holding other
        // types, throws here.
        return new AndroidDrmLicenseReply((AndroidDrmExchangeId) list.get(0), (byte[]) list.get(1), (String) list.get(2));
    }
}
