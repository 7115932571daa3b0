package app.playback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Kind 0 removes the entry for key; any other kind reports the throwable and closes the key.
 */
public final class ErrorOrRemoveHandler implements Function1 {
    public final int kind;
    public final PlayerManager owner;
    public final String key;
    public ErrorOrRemoveHandler(PlayerManager playerManager, String str, int i2) {
        this.kind = i2;
        this.owner = playerManager;
        this.key = str;
    }
    @Override
    public final Object invoke(Object v) {
        int i2 = kind;
        Throwable it = (Throwable) v;
        switch (i2) {
            case 0: 
                // Ignores the throwable; only removes the map entry.
                owner.entries.remove(key);
                break;
            default: 
                Intrinsics.checkNotNullParameter(it, "error");
                PlayerManager playerManager = owner;
                playerManager.reporter.report(it);
                // The second argument true is passed with close after the error is reported.
                playerManager.close(key, true);
                break;
        }
        return Unit.INSTANCE;
    }
}
