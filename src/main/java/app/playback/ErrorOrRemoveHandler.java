package app.playback;

import M2.l_2;
import N2.j_2;
import y2.h_2;

/**
 * Kind 0 removes the entry for key; any other kind reports the throwable and closes the key.
 */
public final class ErrorOrRemoveHandler implements l_2 {
    public final int kind;
    public final PlayerManager owner;
    public final String key;
    public ErrorOrRemoveHandler(PlayerManager playerManager, String str, int i2) {
        this.kind = i2;
        this.owner = playerManager;
        this.key = str;
    }
    @Override
    public final Object b(Object v) {
        int i2 = kind;
        Throwable it = (Throwable) v;
        switch (i2) {
            case 0: 
                // Ignores the throwable; only removes the map entry.
                owner.entries.remove(key);
                break;
            default: 
                j_2.e("error", it);
                PlayerManager playerManager = owner;
                playerManager.reporter.report(it);
                // The second argument true is passed with close after the error is reported.
                playerManager.close(key, true);
                break;
        }
        return h_2.a;
    }
}
