// Stand-in for Media3's androidx.media3.common.util.Size.
package androidx.media3.common.util;

import androidx.annotation.Nullable;

public final class Size {
    public static final Size UNKNOWN = new Size(-1, -1);
    public static final Size ZERO = new Size(0, 0);

    private final int width;
    private final int height;

    /**
     * Accepts any width and height; Media3 throws for negatives other than C.LENGTH_UNSET.
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode() { return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2))); }

    @Override
    public String toString() { return width + "x" + height; }
}
