package events;

import app.playback.PlayerController;
import app.playback.PreparedSession;
import app.playback.SessionIdentity;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * App lifecycle signal applied to each session by PlayerManager.forEachSession: kind 15 the app
 * went to the background, 16 it came back to the foreground, 17 the configuration changed.
 */
public final class AppLifecycleAction implements Function1 {
    public final int kind;

    public AppLifecycleAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        PlayerController session = (PlayerController) obj;
        Intrinsics.checkNotNullParameter(session, "$this$forEachSession");
        switch (this.kind) {
            case 15:
                session.suspendPlayback();
                break;
            case 16:
                resume(session);
                break;
            // Every kind but 15 and 16 takes this branch, not only 17.
            default:
                // Engines re-bind their output (and restart decoding if they were playing).
                session.forEachEngine((engine, continuation) -> engine.handleEvent(continuation));
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * Undoes suspendPlayback: loads waiting on the resume signal go on, and the play intent kept
     * for the current entry while suspended starts its engine again.
     */
    private static void resume(PlayerController session) {
        // A released or unsuspended session has nothing to undo, so repeated foreground signals do
        // nothing.
        if (session.released || !session.suspended) {
            return;
        }
        // Cleared before the signal completes, so work woken by it finds the session no longer
        // suspended.
        session.suspended = false;
        session.getResumeSignal().complete(Unit.INSTANCE);
        Pair intent = session.resumeIntent;
        // Cleared even when not acted on, so a later resume cannot replay it.
        session.resumeIntent = null;
        PreparedSession entry = session.currentEntry;
        if (intent == null || entry == null || !Intrinsics.areEqual(intent.getSecond(), Boolean.TRUE)) {
            return;
        }
        SessionIdentity key = (SessionIdentity) intent.getFirst();
        // An intent kept for another entry is dropped: the entry changed while suspended.
        if (!Intrinsics.areEqual(entry.identity, key)) {
            return;
        }
        // startEngine suspends, so it runs as a coroutine on controlScope.
        BuildersKt.launch(session.controlScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> session.startEngine(entry.engine, continuation));
    }
}
