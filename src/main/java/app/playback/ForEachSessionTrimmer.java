package app.playback;

import android.content.ComponentCallbacks2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Applied to each session on a memory trim; level 20 or higher resets the session before its
 * engines are told the trim level.
 */
public final class ForEachSessionTrimmer implements Function1 {
    public final int level;
    public ForEachSessionTrimmer(int level) {
        this.level = level;
    }
    @Override
    public final Object invoke(Object obj) {
        PlayerController session = (PlayerController) obj;
        Intrinsics.checkNotNullParameter(session, "$this$forEachSession");
        // Sessions at level 20 (TRIM_MEMORY_UI_HIDDEN) and above are reset, those below keep their state.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            session.suspendPlayback();
        }
        session.forEachEngine((engine, continuation) -> engine.onTrimMemory(level, continuation));
        return Unit.INSTANCE;
    }
}
