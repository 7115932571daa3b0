/*
 * Declares a ProtocolException subtype that carries only a message.
 */
package app.playback;

import java.net.ProtocolException;

public final class DashProtocolException extends ProtocolException {
    public DashProtocolException(String msg) {
        super(msg);
    }
}
