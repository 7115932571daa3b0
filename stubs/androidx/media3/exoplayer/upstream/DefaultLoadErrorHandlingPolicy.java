// Stand-in for Media3's androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy.
package androidx.media3.exoplayer.upstream;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DataSourceException;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DefaultLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    public static final int DEFAULT_MIN_LOADABLE_RETRY_COUNT = 3;
    public static final int DEFAULT_MIN_LOADABLE_RETRY_COUNT_PROGRESSIVE_LIVE = 6;
    private static final int DEFAULT_BEHAVIOR_MIN_LOADABLE_RETRY_COUNT = -1;

    private final int minimumLoadableRetryCount;

    public DefaultLoadErrorHandlingPolicy() {
        this(DEFAULT_BEHAVIOR_MIN_LOADABLE_RETRY_COUNT);
    }

    public DefaultLoadErrorHandlingPolicy(int minimumLoadableRetryCount) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }

    @Nullable

    /** No retry for parse failures, missing files and unexpected loader errors; otherwise 1 s per error, at most 5 s. */
    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        IOException exception = loadErrorInfo.exception;
        // Media3 also refuses a retry for a cleartext-not-permitted error and for a read position
        // out of range anywhere in the causes; this stub checks the causes for a file-not-found
        // reason instead.
        if (exception instanceof ParserException || exception instanceof FileNotFoundException
                || exception instanceof Loader.UnexpectedLoaderException
                || isFileNotFound(exception)) {
            return C.TIME_UNSET;
        }
        return Math.min((loadErrorInfo.errorCount - 1) * 1000L, 5000L);
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        if (minimumLoadableRetryCount == DEFAULT_BEHAVIOR_MIN_LOADABLE_RETRY_COUNT) {
            return dataType == C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE
                    ? DEFAULT_MIN_LOADABLE_RETRY_COUNT_PROGRESSIVE_LIVE : DEFAULT_MIN_LOADABLE_RETRY_COUNT;
        }
        return minimumLoadableRetryCount;
    }

    private static boolean isFileNotFound(IOException e) {
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof DataSourceException
                    && ((DataSourceException) cause).reason == PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }
}
