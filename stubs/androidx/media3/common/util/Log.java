// Stand-in for Media3's androidx.media3.common.util.Log (forwards to android.util.Log).
package androidx.media3.common.util;

import androidx.annotation.Nullable;

public final class Log {
    private Log() {}

    /**
     * Each call goes straight to android.util.Log; Media3 first drops messages below its
     * configurable log level.
     */
    public static void d(String tag, String message) { android.util.Log.d(tag, message); }
    public static void d(String tag, String message, @Nullable Throwable t) { android.util.Log.d(tag, message, t); }
    public static void i(String tag, String message) { android.util.Log.i(tag, message); }
    public static void i(String tag, String message, @Nullable Throwable t) { android.util.Log.i(tag, message, t); }
    public static void w(String tag, String message) { android.util.Log.w(tag, message); }
    public static void w(String tag, String message, @Nullable Throwable t) { android.util.Log.w(tag, message, t); }
    public static void e(String tag, String message) { android.util.Log.e(tag, message); }
    public static void e(String tag, String message, @Nullable Throwable t) { android.util.Log.e(tag, message, t); }
}
