package app.playback;

import async.Coroutines;
import async.Dispatcher;
import async.SupervisorHandle;
import containers.ByteDeque;
import functions.LeaseListener;
import runtime.RuntimeChecks;
import scopes.LaunchScope;
import support.AmfIo;
import transport.ChunkWriter;

/**
 * Serial request queue. Draining starts only once ready and stops for good after stop.
 */
public final class AsyncRequestQueue {
    public final ChunkWriter dispatcher;
    public final ByteDeque queue;
    public final ErrorOrRemoveHandler sink;
    public final LaunchScope scope;
    public boolean ready;
    public boolean draining;
    public boolean stopped;
    public long generation;

    public AsyncRequestQueue(ChunkWriter dispatcher, Dispatcher context, ErrorOrRemoveHandler sink) {
        RuntimeChecks.checkParameter("dispatcher", context);
        this.dispatcher = dispatcher;
        this.sink = sink;
        this.scope = Coroutines.scopeOf(AmfIo.combine(new SupervisorHandle(), context));
        this.queue = new ByteDeque();
    }

    public final void enqueue(LeaseListener key) {
        if (this.stopped) {
            return;
        }
        this.queue.addLast(key);
        scheduleDrain();
    }

    public final void stop() {
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        // Raising the generation lets a drain already in flight see that it is outdated.
        this.generation++;
        this.queue.clear();
        Coroutines.cancel(this.scope);
    }

    public final void scheduleDrain() {
        // draining stops a second drain from starting while one is running. An empty queue, a
        // stopped queue or one not yet ready starts nothing.
        if (this.ready && !this.stopped && !this.draining && !this.queue.isEmpty()) {
            this.draining = true;
            long generation = this.generation;

            DrainQueue drain = new DrainQueue(this, generation, null);
            Coroutines.launch(this.scope, drain);
        }
    }
}
