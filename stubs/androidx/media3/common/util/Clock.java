// Stand-in for Media3's androidx.media3.common.util.Clock.
package androidx.media3.common.util;

public interface Clock {
    Clock DEFAULT = new SystemClock();

    long currentTimeMillis();

    long elapsedRealtime();

    long uptimeMillis();

    long nanoTime();
}
