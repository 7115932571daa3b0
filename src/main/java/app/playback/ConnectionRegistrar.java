package app.playback;

import java.util.LinkedHashSet;

import kotlin.jvm.internal.Intrinsics;

/**
 * Registers a new RTMP connection with the registry of its source, so invalidate() can close it;
 * a registry whose generation moved on since the data source factory was made refuses it as
 * cancelled. CallbackAdapter kind 6 removes it again.
 */
public final class ConnectionRegistrar {
    public final ResourceRegistry registry;
    public final long generation;

    public ConnectionRegistrar(ResourceRegistry registry, long generation) {
        Intrinsics.checkNotNullParameter(registry, "registry");
        this.registry = registry;
        this.generation = generation;
    }

    public final void register(RtmpConnection connection) throws PlayerIOException {
        Intrinsics.checkNotNullParameter(connection, "connection");
        ResourceRegistry registry = this.registry;
        // The check and the add share the registry's lock, so other code holding that lock cannot
        // change the generation between them.
        synchronized (registry) {
            if (registry.generation != generation) {
                throw new PlayerIOException(ErrorKind.LOAD_CANCELLED, false);
            }
            ((LinkedHashSet) registry.trackedResources).add(connection);
        }
    }
}
