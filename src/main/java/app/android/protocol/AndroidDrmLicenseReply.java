package app.android.protocol;

import equality.Equality;
import java.util.Arrays;

/**
 * Holds either a license response or a failure code for one exchange id; the constructor checks
 * neither and accepts nulls in any field.
 */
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
        if (other == null || !other.getClass().equals(AndroidDrmLicenseReply.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        AndroidDrmLicenseReply that = (AndroidDrmLicenseReply) other;
        return Equality.equal(this.licenseId, that.licenseId) && Equality.equal(this.response, that.response) && Equality.equal(this.failureCode, that.failureCode);
    }

    @Override
    public final int hashCode() {
        int result = AndroidDrmLicenseReply.class.hashCode();
        return (31 * ((31 * ((31 * result) + Equality.hash(this.licenseId))) + Equality.hash(this.response))) + Equality.hash(this.failureCode);
    }

    @Override
    public final String toString() {
        // A null response prints as "null" rather than throwing, unlike the request's toString,
        // which passes the array straight to Arrays.toString.
        byte[] bArr = this.response;
        return "AndroidDrmLicenseReply(id=" + this.licenseId + ", response=" + (bArr != null ? Arrays.toString(bArr) : null) + ", failureCode=" + this.failureCode + ")";
    }
}
