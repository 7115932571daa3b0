package app.android.protocol;

import equality.Equality;
import java.util.Arrays;

/**
 * The exchange id pairs this challenge with the AndroidDrmLicenseReply that carries the same id.
 */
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
        // The challenge array goes through Equality.equal; whether that compares contents or
        // references decides whether two requests with copied bytes count as equal.
        return Equality.equal(this.licenseId, that.licenseId) && Equality.equal(this.challenge, that.challenge);
    }

    @Override
    public final int hashCode() {
        int result = AndroidDrmLicenseRequest.class.hashCode();
        return (31 * ((31 * result) + Equality.hash(this.licenseId))) + Equality.hash(this.challenge);
    }

    @Override
    public final String toString() {
        // A null challenge is passed to Arrays.toString, which prints "null" for a null array.
        String content = Arrays.toString(this.challenge);
        return "AndroidDrmLicenseRequest(id=" + this.licenseId + ", challenge=" + content + ")";
    }
}
