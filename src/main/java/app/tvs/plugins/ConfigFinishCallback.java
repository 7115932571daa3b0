/*
 * Reacts to a boolean answer for a ConfigCenterActivity, with the behaviour chosen by mode. In
 * mode 0, a false answer on a live activity schedules another check 120 ms later through
 * FinishedCheckRetry; otherwise scriptPending is cleared. Every other mode clears scriptPending
 * and finishes a still-live activity when the answer is false.
 */
package app.tvs.plugins;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import com.example.tvs.ConfigCenterActivity;

import kotlin.Unit;

public final class ConfigFinishCallback implements Function1 {
    public final int mode;
    public final ConfigCenterActivity activity;

    public ConfigFinishCallback(ConfigCenterActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object answer) {
        Unit unit = Unit.INSTANCE;
        ConfigCenterActivity activity = this.activity;
        boolean pageFinished = ((Boolean) answer).booleanValue();
        switch (this.mode) {
            case 0:
                // Returning before clearing scriptPending keeps the check marked pending while the
                // retry is queued; a finishing or destroyed activity stops the retries.
                if (!pageFinished) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        View view = activity.webView;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                        view.postDelayed(new FinishedCheckRetry(28, activity), 120);
                        return unit;
                    }
                }
                activity.scriptPending = false;
                break;
            default:
                activity.scriptPending = false;
                if (!activity.isFinishing() && !activity.isDestroyed() && !pageFinished) {
                    activity.finish();
                    break;
                }
                break;
        }
        return unit;
    }
}
