/*
 * Holds a key, a listener and a set of tracked connections in untyped fields together with an open
 * flag and a generation counter; invalidate bumps the generation, closes each tracked
 * RtmpConnection and empties the set.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ResourceRegistry {
    public boolean open;
    public long generation;
    public final Object key;
    public final Object listener;
    public final Object trackedResources;

    public ResourceRegistry(SessionInfo sessionInfo, SessionRegistry sessionStore, boolean open, long generation, LicenseTransport eventDispatcher) {
        Intrinsics.checkNotNullParameter(sessionStore, "registry");
        this.key = sessionInfo;
        this.listener = sessionStore;
        this.open = open;
        this.generation = generation;
        this.trackedResources = eventDispatcher;
    }

    /**
     * Runs under the instance lock; a close that throws leaves the set uncleared but generation
     * already incremented.
     */
    public synchronized void invalidate() {
        this.generation++;
        LinkedHashSet resources = (LinkedHashSet) this.trackedResources;
        Iterator it = resources.iterator();
        while (it.hasNext()) {
            ((RtmpConnection) it.next()).close();
        }
        resources.clear();
    }

    /**
     * Leaves open false and generation 0, starting with an empty insertion-ordered set.
     */
    public ResourceRegistry(String key, ByteCounter listener) {
        this.key = key;
        this.listener = listener;
        this.trackedResources = new LinkedHashSet<>();
    }
}
