package dev.beltezo.yl_player_android;

import java.io.Closeable;

/**
 * A byte source that can be cancelled from another thread in addition to being closed.
 */
public interface YlNativeByteSource extends Closeable {
    void cancel();
}
