/*
 * Tracks which Surface the decoder renders into and moves it to a new output through a
 * caller-supplied callback. It starts on the source holder's placeholder surface; each
 * switchOutput hands surfaces to complete, updates surface, currentSurface and identity together
 * and releases any pending holder. The source holder is released at most once, on the first switch
 * made while it is not attached.
 */
package app.playback;

import android.os.SystemClock;
import android.view.Surface;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.exoplayer.video.PlaceholderSurface;

/** Switches the visible output surface, passing through the source surface when it is attached. */
public final class SurfaceSwitcher {
  public DecoderSurfaceHolder pendingOutput;
  public final DecoderSurfaceHolder source;
  public Surface surface;
  public OutputToken identity;
  /** Surface currently used as output. */
  public Surface currentSurface;
  public boolean released;
  /**
   * Long.MIN_VALUE until a forced switch sets it from elapsedRealtime.
   */
  public long lastSwitchTime = Long.MIN_VALUE;

  public SurfaceSwitcher(DecoderSurfaceHolder source) {
    this.source = source;
    surface = (PlaceholderSurface) source.surface;
    identity = (OutputToken) source.target;
    currentSurface = surface;
    // Starts true so the first unattached switch releases the source and clears the flag.
    released = true;
  }

  public final void switchOutput(Surface output, OutputToken identity, Function1 complete, boolean force) {
    Intrinsics.checkNotNullParameter(output, "output");
    Intrinsics.checkNotNullParameter(identity, "identity");
    DecoderSurfaceHolder source = this.source;
    boolean sourceAttached = source.attached;
    if (sourceAttached && !force) throw new PlayerException(ErrorKind.OUTPUT_IN_USE, null);
    // A forced switch first routes output through the source's placeholder, records the time and
    // pauses 1 ms, then continues to the requested output.
    if (sourceAttached) {
      DecoderSurfaceHolder previous = this.source;
      PlaceholderSurface pivot = (PlaceholderSurface) previous.surface;
      if (!previous.attached) throw new IllegalStateException("Check failed.");
      complete.invoke(pivot);
      surface = pivot;
      currentSurface = pivot;
      this.identity = (OutputToken) previous.target;
      DecoderSurfaceHolder pending = pendingOutput;
      if (pending != null) pending.release();
      pendingOutput = null;
      lastSwitchTime = SystemClock.elapsedRealtime();
      // Short pause after passing through the source surface.
      SystemClock.sleep(1L);
    }
    complete.invoke(output);
    surface = output;
    currentSurface = output;
    this.identity = identity;
    DecoderSurfaceHolder pending = pendingOutput;
    if (pending != null) pending.release();
    pendingOutput = null;
    if (released && !sourceAttached) {
      released = false;
      source.release();
    }
  }
}
