/*
 * A distinct SocketTimeoutException subtype, with no extra state, that catch blocks can single out
 * from other socket timeouts.
 */
package app.playback;

import java.net.SocketTimeoutException;

public final class StallTimeoutException extends SocketTimeoutException {
}
