// Stand-in for androidx.core.view.RoundedCornerCompat (androidx.core 1.16, served only as an .aar):
// a rounded corner of the display (position, radius, centre). Nothing reads a corner, so it keeps none of them.
package androidx.core.view;

public final class RoundedCornerCompat {
    public RoundedCornerCompat(int position, int radius, int centerX, int centerY) {}
}
