/*
 * No-argument callable that refits the SurfaceView to the container's layout by passing the three
 * captured objects to VideoPlatformViewFactory.fitSurfaceToLayout. The superclass constructor only
 * records a name and a signature for the function reference.
 */
package app.playback;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import app.registry.ProtectedViewClaim;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class SurfaceResizeAction extends FunctionReferenceImpl implements Function0 {
    public final FrameLayout container;

    public final ProtectedViewClaim claim ;
    public final SurfaceView surfaceView;

    public SurfaceResizeAction(FrameLayout container, ProtectedViewClaim claim, SurfaceView surfaceView) {
        super(0, VideoPlatformViewFactory.class, "resize", "create$resize(Landroid/widget/FrameLayout;Ldev/beltezo/yl_player_android/YlProtectedViewRegistry$Claim;Landroid/view/SurfaceView;)V", 0);
        this.container = container;
        this.claim = claim;
        this.surfaceView = surfaceView;
    }

    @Override
    public final Object invoke() {
        // Each call reads the container's layout at that moment, so repeated calls refit to the
        // latest size.
        VideoPlatformViewFactory.fitSurfaceToLayout(this.container, this.claim, this.surfaceView);
        return Unit.INSTANCE;
    }
}
