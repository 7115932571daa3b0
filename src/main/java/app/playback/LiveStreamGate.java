package app.playback;

import java.util.LinkedHashSet;

/**
 * The suspended flag of a live network source and the listeners told when it changes; the session
 * sets the flag and notifies under the gate's lock. close() drops every listener.
 */
public final class LiveStreamGate {
    public boolean suspended;
    /**
     * Set only by close() and never cleared here.
     */
    public boolean closed;
    public final LinkedHashSet listeners = new LinkedHashSet();

    /**
     * Synchronized, so it cannot interleave with a notification made under the gate's lock.
     */
    public final synchronized void close() {
        closed = true;
        listeners.clear();
    }
}
