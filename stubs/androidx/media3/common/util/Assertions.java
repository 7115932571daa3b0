// Stand-in for Media3's androidx.media3.common.util.Assertions.
package androidx.media3.common.util;

import android.os.Looper;
import androidx.annotation.Nullable;

public final class Assertions {
    private Assertions() {}

    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    public static int checkIndex(int index, int start, int limit) {
        if (index < start || index >= limit) throw new IndexOutOfBoundsException();
        return index;
    }

    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) throw new IllegalStateException(String.valueOf(errorMessage));
    }

    public static <T> T checkStateNotNull(@Nullable T reference) {
        if (reference == null) throw new IllegalStateException();
        return reference;
    }

    public static <T> T checkStateNotNull(@Nullable T reference, Object errorMessage) {
        if (reference == null) throw new IllegalStateException(String.valueOf(errorMessage));
        return reference;
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    public static <T> T checkNotNull(@Nullable T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }

    public static String checkNotEmpty(@Nullable String string) {
        if (string == null || string.isEmpty()) throw new IllegalArgumentException();
        return string;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Not in applications main thread");
    }
}
