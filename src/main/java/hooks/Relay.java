package hooks;

import app.playback.ParametersTrackSelector;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function0 whose kind picks the body. Kind 2 is the listener a Media3 open
 * (PlaybackAction kind 4) sets on the session's codec lock (FormatFilter): the track selector given
 * as target selects again.
 */
public final class Relay implements Function0 {
    public final int kind;
    public final Object target;

    public Relay(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // Any kind but 2 throws, so a Relay built with the wrong kind fails on its first call.
        switch (this.kind) {
            case 2:
                ((ParametersTrackSelector) this.target).reselect();
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("kind " + this.kind);
        }
    }
}
