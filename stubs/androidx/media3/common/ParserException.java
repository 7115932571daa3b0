// Stand-in for Media3's androidx.media3.common.ParserException.
package androidx.media3.common;

import androidx.annotation.Nullable;
import java.io.IOException;

/**
 * getMessage is not overridden, so it lacks the contentIsMalformed and dataType suffix that
 * Media3's ParserException appends.
 */
public class ParserException extends IOException {
    public final boolean contentIsMalformed;
    public final int dataType;

    protected ParserException(@Nullable String message, @Nullable Throwable cause, boolean contentIsMalformed, int dataType) {
        super(message, cause);
        this.contentIsMalformed = contentIsMalformed;
        this.dataType = dataType;
    }

    public static ParserException createForMalformedContainer(@Nullable String message, @Nullable Throwable cause) {
        return new ParserException(message, cause, true, C.DATA_TYPE_MEDIA);
    }

    public static ParserException createForMalformedManifest(@Nullable String message, @Nullable Throwable cause) {
        return new ParserException(message, cause, true, C.DATA_TYPE_MANIFEST);
    }

    public static ParserException createForUnsupportedContainerFeature(@Nullable String message) {
        return new ParserException(message, null, false, C.DATA_TYPE_MEDIA);
    }
}
