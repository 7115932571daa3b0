/*
 * Flutter platform-view factory that turns creation arguments into a secure video surface bound to
 * a registered output. create validates playerId, surfaceId, generation and sessionId into a
 * SessionInfo and looks up the matching VideoOutputController in the registry. It claims that
 * output for this view, but only when the output is free. Without a valid claim it returns an
 * empty black view. Otherwise it stacks a SurfaceView under a black cover and wires the layout,
 * resize, failure and surface callbacks to the claim. fitSurfaceToLayout then keeps the surface
 * centred at the video's aspect ratio.
 */
package app.playback;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import app.android.protocol.AndroidSizeMessage;
import app.android.protocol.VideoGeometryMessage;
import callbacks.FailureCallback;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.common.StandardMessageCodec;
import kotlin.ranges.RangesKt;
import app.registry.ProtectedViewClaim;

public final class VideoPlatformViewFactory extends PlatformViewFactory {
   /**
    * Used by create without a null check, so it must be assigned before the first view is created.
    */
   public SessionRegistry registry;

   public VideoPlatformViewFactory() {
      super(StandardMessageCodec.INSTANCE);
   }

   // Sizes the surface to the video's display aspect ratio inside the layout.
   public static final void fitSurfaceToLayout(FrameLayout layout, ProtectedViewClaim claim, SurfaceView surfaceView) {
      // Does nothing until the layout has been measured; a later layout change calls it again
      // through the listener.
      if (layout.getWidth() > 0 && layout.getHeight() > 0) {
         VideoGeometryMessage geometry = ((VideoOutputController)claim.output).pendingResult;
         double aspectRatio;
         if (geometry != null) {
            AndroidSizeMessage size = geometry.encodedSize;
            // Display aspect ratio is the encoded width times the pixel aspect ratio, divided by
            // the height. For example, 1920×1080 with a pixel ratio of 1.0 gives about 1.778.
            aspectRatio = size.width * geometry.pixelAspectRatio / size.height;
         } else {
            aspectRatio = Double.NaN;
         }

         int width = layout.getWidth();
         int height = layout.getHeight();
         Pair target;
         // Only a finite, positive ratio is used; NaN, infinities, zero and negative values fall
         // back to filling the whole layout.
         if (Math.abs(aspectRatio) <= Double.MAX_VALUE && !(aspectRatio <= 0.0D) && width > 0 && height > 0) {
            double layoutWidth = width;
            double layoutHeight = height;
            // Layout wider than the video gives side bars. For example, a 1000×500 layout with
            // ratio 1.778 gets width rint(888.9)=889 and height 500. In the other case, a 500×500
            // layout gets 500×281.
            if (layoutWidth / layoutHeight > aspectRatio) {
               Integer targetWidth = RangesKt.coerceIn((int)Math.rint(layoutHeight * aspectRatio), 1, width);
               Integer targetHeight = height;
               target = new Pair(targetWidth, targetHeight);
            } else {
               Integer targetWidth = width;
               Integer targetHeight = RangesKt.coerceIn((int)Math.rint(layoutWidth / aspectRatio), 1, height);
               target = new Pair(targetWidth, targetHeight);
            }
         } else {
            Integer targetWidth = width;
            Integer targetHeight = height;
            target = new Pair(targetWidth, targetHeight);
         }

         int surfaceWidth = ((Number)target.getFirst()).intValue();
         int surfaceHeight = ((Number)target.getSecond()).intValue();
         // Gravity 17 is Gravity.CENTER, so the bars split evenly on both sides.
         surfaceView.setLayoutParams(new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight, 17));
      }
   }

   /**
    * StandardMessageCodec delivers small integers as Integer and larger ones as Long, so both are
    * widened to Long. Any other type or a missing key gives null.
    */
   public static final Long getLong(String key, Map params) {
      Object value = params.get(key);
      if (value instanceof Integer) {
         return (long)((Number)value).intValue();
      } else if (value instanceof Long) {
         return (Long)value;
      } else {
         return null;
      }
   }

   @Override
   public final PlatformView create(Context context, int viewId, Object args) {
      Intrinsics.checkNotNullParameter(context, "context");
      FrameLayout layout = new FrameLayout(context);
      // Opaque black, shown whenever no video is drawn.
      layout.setBackgroundColor(-16777216);
      boolean isMap = args instanceof Map;
      ProtectedViewClaim claim = null;
      Map params;
      if (isMap) {
         params = (Map)args;
      } else {
         params = null;
      }

      SessionInfo session;
      if (params != null) {
         Long playerId = getLong("playerId", params);
         if (playerId != null) {
            long playerIdValue = playerId;
            Long surfaceId = getLong("surfaceId", params);
            if (surfaceId != null) {
               long surfaceIdValue = surfaceId;
               Long generation = getLong("generation", params);
               if (generation != null) {
                  long generationValue = generation;
                  Object rawSessionId = params.get("sessionId");
                  String sessionId;
                  if (rawSessionId instanceof String) {
                     sessionId = (String)rawSessionId;
                  } else {
                     sessionId = null;
                  }

                  // Every id must be non-negative and the session id must be 1 to 256 characters.
                  // Any missing, mistyped or out-of-range argument leads to an empty view.
                  if (sessionId != null && playerIdValue >= 0L && surfaceIdValue >= 0L && generationValue >= 0L && sessionId.length() != 0 && sessionId.length() <= 256) {
                     session = new SessionInfo(playerIdValue, surfaceIdValue, generationValue, sessionId);
                  } else {
                     session = null;
                  }
               } else {
                  session = null;
               }
            } else {
               session = null;
            }
         } else {
            session = null;
         }
      } else {
         session = null;
      }

      if (session != null) {
         SessionRegistry registry = this.registry;
         registry.guard.check();
         VideoOutputController output = (VideoOutputController)registry.byKey.get(session);
         // Only one view may claim a prepared, live output at a time.
         if (output != null && output.prepared && !output.released && output.claim == null && viewId >= 0) {
            claim = new ProtectedViewClaim(registry, output, viewId);
            output.claim = claim;
         }
      }

      if (claim == null) {
         return new EmptyPlatformView(layout);
      }

      SurfaceView surfaceView = new SurfaceView(context);
      // A secure SurfaceView keeps its content out of screenshots and non-secure displays.
      surfaceView.setSecure(true);
      View cover = new View(context);
      cover.setBackgroundColor(-16777216);
      layout.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1));
      // The cover is added after the surface, so it sits on top and hides the surface until other
      // code changes it.
      layout.addView(cover, new FrameLayout.LayoutParams(-1, -1));
      LayoutChangeListener layoutListener = new LayoutChangeListener(layout, claim, surfaceView);
      layout.addOnLayoutChangeListener(layoutListener);
      claim.resizeAction = new SurfaceResizeAction(layout, claim, surfaceView);
      claim.failureCallback = new FailureCallback(9, cover);
      claim.callbackAdapter = new CallbackAdapter(5, cover);
      SurfaceCallback surfaceCallback = new SurfaceCallback(0, claim);
      surfaceView.getHolder().addCallback(surfaceCallback);
      // The returned view keeps the layout listener, surface callback and claim alongside the
      // views it wraps.
      return new PlatformSurfaceView(layout, layoutListener, surfaceView, surfaceCallback, claim);
   }
}
