package app.playback;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Starts a dedicated handler thread for the session and wraps it with its handler and dispatcher. */
public final class PlaybackThreadStarter extends SuspendLambda implements Function2 {
    public final PlaybackSession3 player;

    public PlaybackThreadStarter(PlaybackSession3 playbackSession3, Continuation continuation) {
        super(2, continuation);
        this.player = playbackSession3;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        X2.x_2 scope1 = (X2.x_2) scope;
        return ((PlaybackThreadStarter) create(scope1, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        return new PlaybackThreadStarter(this.player, continuation);
    }

    @Override
    public final Object invokeSuspend(Object o) {
        o3.l_2.a0(o);
        // The thread name carries the session identity, for example "yl-media3-main".
        String s = "yl-media3-" + this.player.identity.name;
        HandlerThread thread = new HandlerThread(s);
        thread.start();
        // getLooper blocks until the started thread has created its looper, so start must come
        // first.
        Looper looper = thread.getLooper();
        Handler handler = new Handler(looper);
        int priority = Y2.f_2.a;
        // Posting to this handler runs work on the new thread; the caller owns quitting it.
        Y2.e_2 context = new Y2.e_2(handler, false);
        return new PlaybackThread(thread, handler, context);
    }
}
