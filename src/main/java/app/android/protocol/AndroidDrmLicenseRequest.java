/*
 * Immutable request carrying an exchange id and the challenge bytes for a DRM license exchange,
 * with list conversion for the channel in the fixed order 0 id, 1 challenge. Equality and hashing
 * use MessageUtils on both fields, seeded by the class hash.
 */
package app.android.protocol;

import java.util.List;
import util.MessageUtils;
import java.util.Arrays;

public final class AndroidDrmLicenseRequest {
    public final AndroidDrmExchangeId licenseId;
    public final byte[] challenge;

    public AndroidDrmLicenseRequest(AndroidDrmExchangeId licenseId, byte[] challenge) {
        this.licenseId = licenseId;
        this.challenge = challenge;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !other.getClass().equals(AndroidDrmLicenseRequest.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        AndroidDrmLicenseRequest that = (AndroidDrmLicenseRequest) other;
        return MessageUtils.equal(this.licenseId, that.licenseId) && MessageUtils.equal(this.challenge, that.challenge);
    }

    @Override
    public final int hashCode() {
        int result = AndroidDrmLicenseRequest.class.hashCode();
        // Class hash times 31 plus the id hash, times 31 again, plus the challenge hash.
        return (31 * ((31 * result) + MessageUtils.hash(this.licenseId))) + MessageUtils.hash(this.challenge);
    }

    @Override
    public final String toString() {
        // Arrays.toString lists the challenge bytes and yields the text null for a null array.
        String content = Arrays.toString(this.challenge);
        return "AndroidDrmLicenseRequest(id=" + this.licenseId + ", challenge=" + content + ")";
    }

    /**
     * The list form sent on the channel: the fields in declaration order.
     */
    public final List<Object> toList() {
        return Arrays.asList(this.licenseId, this.challenge);
    }

    public static AndroidDrmLicenseRequest fromList(List<Object> list) {
        // Casts without checks, so a short list or wrong entry type throws here.
        return new AndroidDrmLicenseRequest((AndroidDrmExchangeId) list.get(0), (byte[]) list.get(1));
    }
}
