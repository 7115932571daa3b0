package app.playback;

import android.os.Looper;

import java.util.LinkedHashMap;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

/**
 * The per-engine registry of protected video outputs (YlProtectedViewRegistry): the outputs by
 * their DRM session, the DRM sessions' ack callbacks by session id and the last revision seen per
 * session. It is confined to the main thread; guard and mutex are the one confinement check.
 */
public final class SessionRegistry {
    public final Guard guard = new Guard();
    public final Guard mutex = this.guard;
    /** SessionInfo -> VideoOutputController. */
    public final LinkedHashMap byKey = new LinkedHashMap();
    /** DRM session id -> Function1 taking an AndroidProtectedViewAck. */
    public final LinkedHashMap sessionCallbacks = new LinkedHashMap();
    /** DRM session id -> highest revision registered. */
    public final LinkedHashMap versions = new LinkedHashMap();
    /** Context of the outputs' coroutine scopes. */
    public final CoroutineContext scope = Dispatchers.getMain();

    /** Main-thread confinement: every registry entry point runs on the main looper. */
    public static final class Guard {
        public final void check() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Protected view registry used off the main thread.");
            }
        }

        public final void assertLocked() {
            check();
        }

        /** Nothing is held across calls, so there is nothing left to release. */
        public final void releaseAll() {
        }
    }
}
