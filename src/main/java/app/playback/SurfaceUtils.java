/*
 * Static one-call helpers over Android's SurfaceControl, ImageReader and WindowInsets APIs.
 * Builder helpers configure a layer, and transaction helpers set its z-order and visibility. The
 * reader factories differ only in pixel format, image count and GPU usage flags.
 */
package app.playback;

import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class SurfaceUtils {

    public static SurfaceControl.Builder newLayerBuilder() {
        return new SurfaceControl.Builder();
    }

    /** An RGBA_8888 ImageReader with up to three images, usable as GPU texture and GPU render target. */
    public static ImageReader createRgbaReader(int width, int height) {
        // Three is the most images the app may hold acquired at once; further acquires fail until
        // one is closed.
        return ImageReader.newInstance(
            width,
            height,
            PixelFormat.RGBA_8888,
            3,
            HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    }

    /** A PRIVATE-format ImageReader with up to four images, sampled by the GPU. */
    public static ImageReader createPrivateReader(int width, int height) {
        // PRIVATE content is opaque to the CPU, so these images are meant to reach the GPU as
        // hardware buffers rather than be read through planes.
        return ImageReader.newInstance(
            width,
            height,
            ImageFormat.PRIVATE,
            4,
            HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    /** A PRIVATE-format ImageReader with up to seven images, sampled by the GPU. */
    public static ImageReader createOverlayReader(int width, int height) {
        return ImageReader.newInstance(
            width,
            height,
            ImageFormat.PRIVATE,
            7,
            HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static void setLayerOrder(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        // Z-order 1000 is relative to sibling layers of the same parent, and it takes effect only
        // when the transaction is applied.
        transaction.setLayer(surfaceControl, 1000);
    }

    public static void setTranslucent(SurfaceControl.Builder builder) {
        // A non-opaque layer lets pixel alpha blend with the layers beneath it.
        builder.setOpaque(false);
    }

    public static void setRgbaFormat(SurfaceControl.Builder builder) {
        builder.setFormat(PixelFormat.RGBA_8888);
    }

    public static void setBufferDimensions(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }

    public static void setOverlayName(SurfaceControl.Builder builder) {
        builder.setName("Flutter Overlay Surface");
    }

    public static SurfaceControl.Transaction newTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static Surface createSurface(SurfaceControl surfaceControl) {
        // The returned Surface draws into the given SurfaceControl's buffers.
        return new Surface(surfaceControl);
    }

    public static void hideLayer(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        // Like showLayer, this only records the change in the transaction; nothing changes on
        // screen until the transaction is applied.
        transaction.setVisibility(surfaceControl, false);
    }

    public static void showLayer(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, true);
    }

    public static WindowInsets.Builder newInsetsBuilder(WindowInsets insets) {
        // The builder starts from the given insets' values, so callers can change just the parts
        // they need.
        return new WindowInsets.Builder(insets);
    }

    public static void noOp() {}

    /** Insets with only the given bottom inset. */
    public static Insets createBottomInsets(int bottom) {
        return Insets.of(0, 0, 0, bottom);
    }
}
