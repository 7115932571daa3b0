package app.playback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Kind 0 removes the entry for key; kind 7 (the session's attach-failure handler) releases the
 * key; any other kind reports the throwable and closes the key.
 */
public final class ErrorOrRemoveHandler implements Function0, Function1 {
    public final int kind;
    public final PlayerManager owner;
    public final String key;
    public ErrorOrRemoveHandler(PlayerManager owner, String key, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
    }
    @Override
    public final Object invoke() {
        // Kind 7: a session that failed to attach is released without waiting.
        owner.releaseSession(key, true);
        return Unit.INSTANCE;
    }
    @Override
    public final Object invoke(Object v) {
        Throwable error = (Throwable) v;
        switch (kind) {
            case 0: 
                // Ignores the throwable; only removes the map entry.
                owner.releaseJobs.remove(key);
                break;
            default: 
                Intrinsics.checkNotNullParameter(error, "error");
                owner.failures.report(error);
                // The second argument true is passed with close after the error is reported.
                owner.releaseSession(key, true);
                break;
        }
        return Unit.INSTANCE;
    }
}
