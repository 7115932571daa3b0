package app.playback;

import android.view.View;
import android.widget.FrameLayout;

import io.flutter.plugin.platform.PlatformView;

/**
 * Platform view shown when no output could be claimed: the bare black layout, with nothing to undo
 * on dispose.
 */
public final class EmptyPlatformView implements PlatformView {
   public final FrameLayout container;

   public EmptyPlatformView(FrameLayout container) {
      this.container = container;
   }

   @Override
   public final View getView() {
      // Always the same container, as Flutter may call getView more than once.
      return this.container;
   }

   /**
    * This view claims no output and adds no listener.
    */
   @Override
   public final void dispose() {
   }
}
