package app.playback;

/**
 * Groups the context, the failure callback and the options handed to the engine.
 */
public final class EngineComponents {
  public final Y2.e_2 context;
  public final V2.l_2 failureCallback;
  public final EngineOptions options;

  public EngineComponents(Y2.e_2 context, V2.l_2 failureCallback, EngineOptions options) {
    this.context = context;
    this.failureCallback = failureCallback;
    this.options = options;
  }
}
