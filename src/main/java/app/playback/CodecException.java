package app.playback;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

/**
 * I/O failure carrying an error kind and whether the operation may be retried.
 */
public final class CodecException extends IOException {
    public final boolean retryable;
    public final ErrorKind kind;

    public CodecException(ErrorKind errorCode2, boolean z) {
        super(errorCode2.message);
        Intrinsics.checkNotNullParameter(errorCode2, "kind");
        this.kind = errorCode2;
        this.retryable = z;
    }
}
