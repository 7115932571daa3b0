package app.common;

import kotlin.jvm.functions.Function1;

/**
 * Posted runnables; the kind picks the body. Kind 1: hands an audio-focus state to the focus callback on
 * the handler it was posted to.
 */
public final class FocusDispatch implements Runnable {
    public final Function1 callback;
    public final int kind;
    public final Object value;

    public FocusDispatch(Function1 callback, int kind, Object value) {
        this.callback = callback;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                // The callback runs on whichever handler this runnable was posted to, not on the
                // thread that built it.
                this.callback.invoke(this.value);
                return;
            default:
                // An unknown kind fails only when the runnable runs, not when it is constructed.
                throw new UnsupportedOperationException("FocusDispatch kind " + this.kind);
        }
    }
}
