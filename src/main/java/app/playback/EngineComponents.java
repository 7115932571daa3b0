package app.playback;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.android.HandlerDispatcher;

/**
 * Groups the context, the failure callback and the options handed to the engine.
 */
public final class EngineComponents {
  public final HandlerDispatcher context;
  public final Function0 failureCallback;
  public final EngineOptions options;

  public EngineComponents(HandlerDispatcher context, Function0 failureCallback, EngineOptions options) {
    this.context = context;
    this.failureCallback = failureCallback;
    this.options = options;
  }
}
