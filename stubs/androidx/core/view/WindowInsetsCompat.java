// Stand-in for androidx.core.view.WindowInsetsCompat (androidx.core, served only as an .aar):
// wraps a platform WindowInsets; the Builder makes empty insets.
package androidx.core.view;

import android.view.WindowInsets;

public class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        if (insets == null) {
            throw new NullPointerException("insets");
        }
        return new WindowInsetsCompat(insets);
    }

    public static final class Builder {
        public Builder() {
        }

        public WindowInsetsCompat build() {
            // Wraps null, where the library wraps empty platform insets.
            return new WindowInsetsCompat(null);
        }
    }
}
