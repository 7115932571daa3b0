/*
 * An IOException that carries a playback ErrorKind, uses that kind's message as its text, and
 * flags whether the failed operation may be retried.
 */
package app.playback;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerIOException extends IOException {
    public final boolean retryable;
    public final ErrorKind kind;

    public PlayerIOException(ErrorKind kind, boolean retryable) {
        super(kind.message);
        Intrinsics.checkNotNullParameter(kind, "kind");
        this.kind = kind;
        this.retryable = retryable;
    }
}
