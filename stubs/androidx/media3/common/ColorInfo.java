// Stand-in for Media3's androidx.media3.common.ColorInfo.
package androidx.media3.common;

import androidx.annotation.Nullable;
import java.util.Arrays;
import java.util.Objects;

public final class ColorInfo {
    public final int colorSpace;
    public final int colorRange;
    public final int colorTransfer;
    @Nullable public final byte[] hdrStaticInfo;
    public final int lumaBitdepth;
    public final int chromaBitdepth;

    public static final class Builder {
        private int colorSpace = Format.NO_VALUE;
        private int colorRange = Format.NO_VALUE;
        private int colorTransfer = Format.NO_VALUE;
        /**
         * Media3's Builder has setHdrStaticInfo; this one does not, so hdrStaticInfo stays null in
         * every ColorInfo built here.
         */
        @Nullable private byte[] hdrStaticInfo;
        private int lumaBitdepth = Format.NO_VALUE;
        private int chromaBitdepth = Format.NO_VALUE;

        public Builder() {}

        private Builder(ColorInfo info) {
            colorSpace = info.colorSpace;
            colorRange = info.colorRange;
            colorTransfer = info.colorTransfer;
            hdrStaticInfo = info.hdrStaticInfo;
            lumaBitdepth = info.lumaBitdepth;
            chromaBitdepth = info.chromaBitdepth;
        }

        public Builder setColorSpace(int colorSpace) { this.colorSpace = colorSpace; return this; }
        public Builder setColorRange(int colorRange) { this.colorRange = colorRange; return this; }
        public Builder setColorTransfer(int colorTransfer) { this.colorTransfer = colorTransfer; return this; }
        public Builder setLumaBitdepth(int lumaBitdepth) { this.lumaBitdepth = lumaBitdepth; return this; }
        public Builder setChromaBitdepth(int chromaBitdepth) { this.chromaBitdepth = chromaBitdepth; return this; }

        public ColorInfo build() {
            return new ColorInfo(colorSpace, colorRange, colorTransfer, hdrStaticInfo, lumaBitdepth, chromaBitdepth);
        }
    }

    private ColorInfo(int colorSpace, int colorRange, int colorTransfer, @Nullable byte[] hdrStaticInfo,
                      int lumaBitdepth, int chromaBitdepth) {
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
        this.hdrStaticInfo = hdrStaticInfo;
        this.lumaBitdepth = lumaBitdepth;
        this.chromaBitdepth = chromaBitdepth;
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    public boolean isValid() {
        return colorSpace != Format.NO_VALUE || colorRange != Format.NO_VALUE || colorTransfer != Format.NO_VALUE
                || lumaBitdepth != Format.NO_VALUE || chromaBitdepth != Format.NO_VALUE;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof ColorInfo)) return false;
        ColorInfo other = (ColorInfo) o;
        return colorSpace == other.colorSpace && colorRange == other.colorRange && colorTransfer == other.colorTransfer
                && Arrays.equals(hdrStaticInfo, other.hdrStaticInfo) && lumaBitdepth == other.lumaBitdepth
                && chromaBitdepth == other.chromaBitdepth;
    }

    @Override
    public int hashCode() {
        return Objects.hash(colorSpace, colorRange, colorTransfer, Arrays.hashCode(hdrStaticInfo), lumaBitdepth, chromaBitdepth);
    }

    @Override
    public String toString() {
        return "ColorInfo(" + colorSpace + ", " + colorRange + ", " + colorTransfer + ", " + (hdrStaticInfo != null)
                + ", " + lumaBitdepth + ", " + chromaBitdepth + ")";
    }
}
