package app.playback;

import java.io.IOException;

/** A failure of the transport below HTTP; ErrorMapper reports it as TRANSPORT_FAILURE. */
public final class TransportException extends IOException {
}
