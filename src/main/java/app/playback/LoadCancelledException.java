package app.playback;

import java.io.IOException;

/** A load stopped because it was cancelled; ErrorMapper reports it as LOAD_CANCELLED. */
public final class LoadCancelledException extends IOException {
}
