/*
 * Broadcast receiver whose kind picks the body. Only kind 2 is handled: it runs the callback when
 * an audio-becoming-noisy broadcast arrives, and any other kind throws on its first broadcast.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import kotlin.jvm.functions.Function0;

/**
 * Broadcast receivers that call back; the kind picks the body. Kind 2: "audio becoming noisy"
 * (headphones unplugged) runs the callback.
 */
public final class CallbackReceiver extends BroadcastReceiver {
    public final int kind;
    public final Function0 callback;

    public CallbackReceiver(int kind, Function0 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 2:
                // A null intent or any other action is ignored, so the callback runs only for the
                // noisy broadcast.
                if (intent != null && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    this.callback.invoke();
                }
                return;
            default:
                throw new UnsupportedOperationException("CallbackReceiver kind " + this.kind);
        }
    }
}
