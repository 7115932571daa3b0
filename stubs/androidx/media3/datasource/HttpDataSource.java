// Stand-in for Media3's androidx.media3.datasource.HttpDataSource and its exceptions.
package androidx.media3.datasource;

import androidx.annotation.Nullable;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.util.Util;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface HttpDataSource extends DataSource {
    /** Creates HTTP data sources. */
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    /** Request headers shared by the sources of a factory. */
    final class RequestProperties {
        private final Map<String, String> requestProperties = new HashMap<>();

        public synchronized void set(String name, String value) { requestProperties.put(name, value); }
        public synchronized void remove(String name) { requestProperties.remove(name); }
        public synchronized Map<String, String> getSnapshot() { return Collections.unmodifiableMap(new HashMap<>(requestProperties)); }
    }

    /** A failure while opening, reading or closing an HTTP source. */
    class HttpDataSourceException extends DataSourceException {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_READ = 2;

        public final DataSpec dataSpec;
        public final int type;

        public HttpDataSourceException(DataSpec dataSpec, int errorCode, int type) {
            super(errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED && type == TYPE_OPEN
                    ? PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED : errorCode);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        /**
         * Unlike the first constructor, this one and the two below pass errorCode through
         * unchanged, so ERROR_CODE_IO_UNSPECIFIED with TYPE_OPEN stays unspecified. Media3 applies
         * that remapping in every constructor.
         */
        public HttpDataSourceException(String message, DataSpec dataSpec, int errorCode, int type) {
            super(message, errorCode);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(IOException cause, DataSpec dataSpec, int errorCode, int type) {
            super(cause, errorCode);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(String message, @Nullable IOException cause, DataSpec dataSpec, int errorCode, int type) {
            super(message, cause, errorCode);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public static HttpDataSourceException createForIOException(IOException cause, DataSpec dataSpec, int type) {
            // Only timeouts get their own code here. Media3 also maps a cleartext-not-permitted
            // failure to its own exception and error code.
            int errorCode = cause instanceof java.net.SocketTimeoutException
                    ? PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
                    : PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
            return new HttpDataSourceException(cause, dataSpec, errorCode, type);
        }
    }

    /** The server answered with a status outside 2xx. */
    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;
        @Nullable public final String responseMessage;
        public final Map<String, List<String>> headerFields;
        public final byte[] responseBody;

        public InvalidResponseCodeException(int responseCode, @Nullable String responseMessage, @Nullable IOException cause,
                                            Map<String, List<String>> headerFields, DataSpec dataSpec, byte[] responseBody) {
            super("Response code: " + responseCode, cause, dataSpec, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, TYPE_OPEN);
            this.responseCode = responseCode;
            this.responseMessage = responseMessage;
            this.headerFields = headerFields;
            this.responseBody = responseBody == null ? Util.EMPTY_BYTE_ARRAY : responseBody;
        }
    }

    void setRequestProperty(String name, String value);

    int getResponseCode();

    @Override
    Map<String, List<String>> getResponseHeaders();
}
