/*
 * Runs queued Function1 tasks in order on a supervisor coroutine scope. enqueue appends a task and
 * calls scheduleDrain, which launches one DrainQueue only when ready is true, no drain is running
 * and work is waiting. stop shuts the queue down for good.
 */
package app.playback;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import app.android.protocol.AndroidPlayerFlutterApi;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class AsyncRequestQueue {
    public final AndroidPlayerFlutterApi flutterApi;
    public final ArrayDeque queue;
    public final Function1 sink;
    public final CoroutineScope scope;
    /**
     * Starts false, so enqueued tasks wait until it is set true and scheduleDrain runs again.
     */
    public boolean ready;
    /**
     * While true, scheduleDrain launches nothing, so at most one DrainQueue from here runs at a
     * time; nothing in this class clears it.
     */
    public boolean draining;
    public boolean stopped;
    public long generation;

    public AsyncRequestQueue(AndroidPlayerFlutterApi flutterApi, CoroutineDispatcher context, Function1 sink) {
        Intrinsics.checkNotNullParameter(context, "dispatcher");
        this.flutterApi = flutterApi;
        this.sink = sink;
        // A SupervisorJob keeps one failed child from cancelling the scope and every later drain.
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(context));
        this.queue = new ArrayDeque();
    }

    public final void enqueue(Function1 task) {
        if (this.stopped) {
            // After stop, new tasks are dropped without error.
            return;
        }
        this.queue.addLast(task);
        scheduleDrain();
    }

    public final void stop() {
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        // A drain launched earlier was handed the old generation, so after this the two values
        // differ.
        this.generation++;
        this.queue.clear();
        CoroutineScopeKt.cancel(this.scope, null);
    }

    public final void scheduleDrain() {
        if (this.ready && !this.stopped && !this.draining && !this.queue.isEmpty()) {
            this.draining = true;
            long generation = this.generation;

            DrainQueue drain = new DrainQueue(this, generation, null);
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, drain);
        }
    }
}
