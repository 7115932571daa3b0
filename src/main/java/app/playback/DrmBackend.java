package app.playback;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.android.HandlerDispatcher;

/**
 * A DrmSessionManagerImpl backend for one playback looper: its dispatcher, the factory of key
 * sessions (MediaDrmSession) and the playback-thread check.
 */
public final class DrmBackend {
  /**
   * Built on the playback looper's handler, so work dispatched here runs on that looper.
   */
  public final HandlerDispatcher context;
  public final Function0 mediaDrmFactory;
  /**
   * Checks that a caller runs on the same looper.
   */
  public final PlaybackThreadCheck playbackThread;

  public DrmBackend(HandlerDispatcher context, Function0 mediaDrmFactory, PlaybackThreadCheck playbackThread) {
    this.context = context;
    this.mediaDrmFactory = mediaDrmFactory;
    this.playbackThread = playbackThread;
  }
}
