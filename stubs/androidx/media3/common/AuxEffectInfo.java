// Stand-in for Media3's androidx.media3.common.AuxEffectInfo.
package androidx.media3.common;

import androidx.annotation.Nullable;

public final class AuxEffectInfo {
    public final int effectId;
    public final float sendLevel;

    public AuxEffectInfo(int effectId, float sendLevel) {
        this.effectId = effectId;
        this.sendLevel = sendLevel;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof AuxEffectInfo)) return false;
        AuxEffectInfo other = (AuxEffectInfo) o;
        return effectId == other.effectId && Float.compare(other.sendLevel, sendLevel) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * (527 + effectId) + Float.floatToIntBits(sendLevel);
    }
}
