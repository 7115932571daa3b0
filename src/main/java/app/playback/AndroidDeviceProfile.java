/*
 * Holds a device's signals, performance tier and optional display width, height and refresh rate,
 * and turns them into video limits for playback. toConstraints is the only logic here. A
 * CONSTRAINED tier gets a fixed 1920x1080 cap and at most 30 fps. Any other tier gets no size cap
 * and the display refresh rate unchanged. Equality compares all five fields, and hashing folds
 * them with the usual multiply-by-31 chain, counting a null display value as 0.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidDeviceProfile {
    public final YlDeviceSignals signals;
    public final DeviceTier tier;
    public final Integer displayWidth;
    public final Integer displayHeight;
    public final Double displayRefreshRate;

    public AndroidDeviceProfile(YlDeviceSignals signals, DeviceTier tier, Integer displayWidth, Integer displayHeight, Double displayRefreshRate) {
        this.signals = signals;
        this.tier = tier;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.displayRefreshRate = displayRefreshRate;
    }

    public final VideoConstraints toConstraints() {
        DeviceTier deviceTier = this.tier;
        // A null tier fails here with an exception before any tier comparison is made.
        Intrinsics.checkNotNullParameter(deviceTier, "tier");
        if (deviceTier == DeviceTier.CONSTRAINED) {
            Double refreshRate = this.displayRefreshRate;
            // The frame rate is the lower of 30 and the display rate, or 30 when the rate is
            // unknown: 60.0 gives 30.0, 24.0 gives 24.0, null gives 30.0.
            return new VideoConstraints(1920, 1080, refreshRate != null ? Double.valueOf(Math.min(30.0, refreshRate.doubleValue())) : Double.valueOf(30.0));
        }
        // Null width and height mean no resolution cap, and a null refresh rate passes through as
        // null.
        return new VideoConstraints(null, null, this.displayRefreshRate);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AndroidDeviceProfile)) {
            return false;
        }
        AndroidDeviceProfile androidDeviceProfile = (AndroidDeviceProfile) obj;
        return Intrinsics.areEqual(this.signals, androidDeviceProfile.signals) && this.tier == androidDeviceProfile.tier && Intrinsics.areEqual(this.displayWidth, androidDeviceProfile.displayWidth) && Intrinsics.areEqual(this.displayHeight, androidDeviceProfile.displayHeight) && Intrinsics.areEqual(this.displayRefreshRate, androidDeviceProfile.displayRefreshRate);
    }

    public final int hashCode() {
        int hashCode = (this.tier.hashCode() + (this.signals.hashCode() * 31)) * 31;
        Integer num = this.displayWidth;
        int hashWithWidth = (hashCode + (num == null ? 0 : num.hashCode())) * 31;
        Integer height = this.displayHeight;
        int hashWithHeight = (hashWithWidth + (height == null ? 0 : height.hashCode())) * 31;
        Double d = this.displayRefreshRate;
        return hashWithHeight + (d != null ? d.hashCode() : 0);
    }

    public final String toString() {
        return "YlAndroidDeviceProfile(signals=" + this.signals + ", tier=" + this.tier + ", displayWidth=" + this.displayWidth + ", displayHeight=" + this.displayHeight + ", displayRefreshRate=" + this.displayRefreshRate + ")";
    }
}
