/*
 * A Runnable that runs a configuration activity's finished check again when posted.
 */
package app.tvs.plugins;

import com.example.tvs.ConfigCenterActivity;

/**
 * Kind 28 runs the config page's "finished?" check again.
 */
public final class FinishedCheckRetry implements Runnable {
    public final int kind;
    public final Object target;

    public FinishedCheckRetry(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The kind is not read here: target must be a ConfigCenterActivity or the cast fails.
     */
    @Override
    public final void run() {
        ((ConfigCenterActivity) this.target).checkFinished(0);
    }
}
