// Stand-in for androidx.core.view.RoundedCornerCompat (androidx.core 1.16, served only as an .aar):
// an immutable rounded corner of the display (position, radius, centre).
package androidx.core.view;

public final class RoundedCornerCompat {
    private final int position;
    private final int radius;
    private final int centerX;
    private final int centerY;

    public RoundedCornerCompat(int position, int radius, int centerX, int centerY) {
        this.position = position;
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public int getPosition() {
        return position;
    }

    public int getRadius() {
        return radius;
    }
}
