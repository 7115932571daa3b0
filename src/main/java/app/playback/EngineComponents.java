package app.playback;

import kotlinx.coroutines.android.HandlerDispatcher;

/**
 * Groups the context, the failure callback and the options handed to the engine.
 */
public final class EngineComponents {
  public final HandlerDispatcher context;
  public final V2.l_2 failureCallback;
  public final EngineOptions options;

  public EngineComponents(HandlerDispatcher context, V2.l_2 failureCallback, EngineOptions options) {
    this.context = context;
    this.failureCallback = failureCallback;
    this.options = options;
  }
}
