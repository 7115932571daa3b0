package callbacks;

import android.view.View;

/**
 * Failure callbacks; the kind picks the body. Kind 9 (VideoPlatformViewFactory) shows the black cover of a
 * protected view again when its output is lost.
 */
public final class FailureCallback {
    public final int kind;
    public final Object target;

    /**
     * onFailure casts target to View whatever the kind, so a non-View target throws on failure.
     */
    public FailureCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onFailure() {
        // Kind 9 is the only kind built: the visible cover hides the
        // surface until a new output is accepted.
        ((View) this.target).setVisibility(View.VISIBLE);
    }
}
