// Stand-in for Media3's androidx.media3.exoplayer.ExoPlaybackException.
package androidx.media3.exoplayer;

import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.source.MediaSource;
import java.io.IOException;

public final class ExoPlaybackException extends PlaybackException {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;
    public static final int TYPE_REMOTE = 3;

    public final int type;
    @Nullable public final String rendererName;
    public final int rendererIndex;
    @Nullable public final Format rendererFormat;
    public final int rendererFormatSupport;
    @Nullable public final MediaSource.MediaPeriodId mediaPeriodId;
    final boolean isRecoverable;

    public static ExoPlaybackException createForSource(IOException cause, int errorCode) {
        return new ExoPlaybackException(TYPE_SOURCE, cause, errorCode);
    }

    public static ExoPlaybackException createForRenderer(Throwable cause, String rendererName, int rendererIndex,
                                                         @Nullable Format rendererFormat, int rendererFormatSupport,
                                                         boolean isRecoverable, int errorCode) {
        return new ExoPlaybackException(TYPE_RENDERER, cause, null, errorCode, rendererName, rendererIndex, rendererFormat,
                rendererFormat == null ? C.FORMAT_HANDLED : rendererFormatSupport, null, isRecoverable);
    }

    @Deprecated
    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return createForUnexpected(cause, ERROR_CODE_UNSPECIFIED);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause, int errorCode) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause, errorCode);
    }

    private ExoPlaybackException(int type, Throwable cause, int errorCode) {
        this(type, cause, null, errorCode, null, C.INDEX_UNSET, null, C.FORMAT_HANDLED, null, false);
    }

    private ExoPlaybackException(int type, @Nullable Throwable cause, @Nullable String customMessage, int errorCode,
                                 @Nullable String rendererName, int rendererIndex, @Nullable Format rendererFormat,
                                 int rendererFormatSupport, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                 boolean isRecoverable) {
        // A custom message replaces the derived one in this stub, whereas Media3 appends it to the
        // derived message after a colon; Media3 also rejects isRecoverable on a non-renderer
        // error, which this stub does not check.
        super(customMessage != null ? customMessage : deriveMessage(type, rendererName, rendererIndex, rendererFormat),
                cause, errorCode, SystemClock.elapsedRealtime());
        this.type = type;
        this.rendererName = rendererName;
        this.rendererIndex = rendererIndex;
        this.rendererFormat = rendererFormat;
        this.rendererFormatSupport = rendererFormatSupport;
        this.mediaPeriodId = mediaPeriodId;
        this.isRecoverable = isRecoverable;
    }

    ExoPlaybackException copyWithMediaPeriodId(@Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        return new ExoPlaybackException(type, getCause(), getMessage(), errorCode, rendererName, rendererIndex, rendererFormat,
                rendererFormatSupport, mediaPeriodId, isRecoverable);
    }

    private static String deriveMessage(int type, @Nullable String rendererName, int rendererIndex, @Nullable Format format) {
        switch (type) {
            case TYPE_SOURCE: return "Source error";
            // A renderer error's message ends at the format here, while Media3 also appends the
            // renderer's format support.
            case TYPE_RENDERER: return rendererName + " error, index=" + rendererIndex + ", format=" + format;
            case TYPE_REMOTE: return "Remote error";
            default: return "Unexpected runtime error";
        }
    }
}
