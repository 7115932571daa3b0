package tasks;

import com.example.tvs.ConfigCenterActivity;

/**
 * Kind 28 runs the config page's "finished?" check again.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        ((ConfigCenterActivity) this.target).checkFinished(0);
    }
}
