package app.playback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Applied to each session; index 20 or higher resets the session before items are notified.
 */
public final class ForEachSessionTrimmer implements Function1 {
    public final int index;
    public ForEachSessionTrimmer(int i2) {
        this.index = i2;
    }
    @Override
    public final Object invoke(Object obj) {
        PlayerController p0 = (PlayerController) obj;
        Intrinsics.checkNotNullParameter(p0, "$this$forEachSession");
        int i2 = this.index;
        // Sessions at index 20 and above are reset, those below keep their state.
        if (i2 >= 20) {
            p0.suspendPlayback();
        }
        p0.forEachEngine((engine, continuation) -> engine.selectTrack(i2, continuation));
        return Unit.INSTANCE;
    }
}
