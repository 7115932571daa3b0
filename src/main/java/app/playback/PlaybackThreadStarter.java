/*
 * invoke builds this coroutine body fresh for each call and runs it straight through. It never
 * suspends, so it returns the new PlaybackThread directly. That object bundles the started thread,
 * its handler and a handler-backed dispatcher.
 */
package app.playback;

import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlinx.coroutines.android.HandlerDispatcherKt;
import kotlinx.coroutines.android.HandlerContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Starts a dedicated handler thread for the session and wraps it with its handler and dispatcher. */
public final class PlaybackThreadStarter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Media3Engine player;

    public PlaybackThreadStarter(Media3Engine engine, Continuation continuation) {
        super(2, continuation);
        this.player = engine;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope scope1 = (CoroutineScope) scope;
        return ((PlaybackThreadStarter) create(scope1, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        return new PlaybackThreadStarter(this.player, continuation);
    }

    @Override
    public final Object invokeSuspend(Object o) {
        // Rethrows if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(o);
        // Thread names carry the session id; for example, session 42 gives yl-media3-42.
        String s = "yl-media3-" + this.player.identity.sessionId;
        HandlerThread thread = new HandlerThread(s);
        // The thread must be started first, because getLooper waits until the running thread has
        // prepared its looper.
        thread.start();
        Looper looper = thread.getLooper();
        Handler handler = new Handler(looper);
        Object priority = HandlerDispatcherKt.Main;
        HandlerContext context = new HandlerContext(handler, null);
        return new PlaybackThread(thread, handler, context);
    }
}
