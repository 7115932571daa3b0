package app.playback;

import java.io.IOException;

/**
 * I/O failure carrying an error kind and whether the operation may be retried.
 */
public final class CodecException extends IOException {
    public final boolean retryable;
    public final ErrorCode2 kind;

    public CodecException(ErrorCode2 errorCode2, boolean z) {
        N2.j_2.e("kind", errorCode2);
        super(errorCode2.message);
        this.kind = errorCode2;
        this.retryable = z;
    }
}
