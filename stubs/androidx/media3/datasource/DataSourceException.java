// Stand-in for Media3's androidx.media3.datasource.DataSourceException.
package androidx.media3.datasource;

import androidx.annotation.Nullable;
import java.io.IOException;

/**
 * Lacks Media3's static isCausedByPositionOutOfRange check.
 */
public class DataSourceException extends IOException {
    public final int reason;

    public DataSourceException(int reason) {
        this.reason = reason;
    }

    public DataSourceException(@Nullable Throwable cause, int reason) {
        super(cause);
        this.reason = reason;
    }

    public DataSourceException(@Nullable String message, int reason) {
        super(message);
        this.reason = reason;
    }

    public DataSourceException(@Nullable String message, @Nullable Throwable cause, int reason) {
        super(message, cause);
        this.reason = reason;
    }
}
