package app.playback;

import android.os.Handler;
import android.os.HandlerThread;
import kotlinx.coroutines.android.HandlerContext;

/** A session's own handler thread, with its handler and the coroutine dispatcher over it. */
public final class PlaybackThread {
    public final HandlerThread thread;
    public final Handler handler;
    public final HandlerContext dispatcher;

    /**
     * Stores the three as given; the constructor checks nothing about how they relate.
     */
    public PlaybackThread(HandlerThread thread, Handler handler, HandlerContext dispatcher) {
        this.thread = thread;
        this.handler = handler;
        this.dispatcher = dispatcher;
    }
}
