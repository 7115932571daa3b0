// Stand-in for io.flutter.util.ViewUtils (Flutter embedding): the display-metrics callback and the
// view-hierarchy visitor interfaces.
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** Receives the maximum window size and density (FlutterEngine implements it in Flutter). */
    public interface DisplayUpdater {
        void updateDisplayMetrics(float width, float height, float density);
    }

    /** Tests one view during a hierarchy walk; true stops the walk. */
    public interface ViewVisitor {
        boolean run(View view);
    }
}
