package app.playback;

import M2.l_2;
import N2.j_2;
import y2.h_2;

/**
 * Applied to each session; index 20 or higher resets the session before items are notified.
 */
public final class ForEachSessionTrimmer implements l_2 {
    public final int index;
    public ForEachSessionTrimmer(int i2) {
        this.index = i2;
    }
    @Override
    public final Object b(Object obj) {
        PlaybackSession2 p0 = (PlaybackSession2) obj;
        j_2.e("$this$forEachSession", p0);
        int i2 = this.index;
        // Sessions at index 20 and above are reset, those below keep their state.
        if (i2 >= 20) {
            p0.reset();
        }
        p0.notifyItems(new KeyRequestSuspendLambda(i2, null));
        return h_2.a;
    }
}
