// Stand-in for Media3's androidx.media3.datasource.DefaultHttpDataSource (java.net.HttpURLConnection).
package androidx.media3.datasource;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultHttpDataSource extends BaseDataSource implements HttpDataSource {
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;

    /** Creates HttpURLConnection data sources. */
    public static final class Factory implements HttpDataSource.Factory {
        /**
         * With no setters on this factory, every source gets a null user agent, no default
         * headers, fixed 8-second timeouts and cross-protocol redirects off; Media3's factory lets
         * each be set.
         */
        private final RequestProperties defaultRequestProperties = new RequestProperties();
        @Nullable private String userAgent;
        private boolean allowCrossProtocolRedirects;

        @Override
        public DefaultHttpDataSource createDataSource() {
            return new DefaultHttpDataSource(userAgent, DEFAULT_CONNECT_TIMEOUT_MILLIS, DEFAULT_READ_TIMEOUT_MILLIS,
                    allowCrossProtocolRedirects, defaultRequestProperties);
        }
    }

    @Nullable private final String userAgent;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    private final boolean allowCrossProtocolRedirects;
    private final RequestProperties defaultRequestProperties;
    private final RequestProperties requestProperties = new RequestProperties();
    @Nullable private DataSpec dataSpec;
    @Nullable private HttpURLConnection connection;
    @Nullable private InputStream inputStream;
    private boolean opened;
    private int responseCode;
    private long bytesToRead;
    private long bytesRead;

    private DefaultHttpDataSource(@Nullable String userAgent, int connectTimeoutMs, int readTimeoutMs,
                                  boolean allowCrossProtocolRedirects, RequestProperties defaultRequestProperties) {
        super(true);
        this.userAgent = userAgent;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Nullable
    @Override
    public Uri getUri() {
        if (connection != null) return Uri.parse(connection.getURL().toString());
        return dataSpec == null ? null : dataSpec.uri;
    }

    @Override public int getResponseCode() { return connection == null || responseCode <= 0 ? -1 : responseCode; }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        if (connection == null) return Collections.emptyMap();
        Map<String, List<String>> headers = new HashMap<>(connection.getHeaderFields());
        headers.remove(null);
        return headers;
    }

    @Override public void setRequestProperty(String name, String value) { requestProperties.set(name, value); }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        bytesRead = 0;
        bytesToRead = 0;
        transferInitializing(dataSpec);
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            this.connection = connection;
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            // The stored allowCrossProtocolRedirects flag is never read in this stub; Media3
            // handles redirects itself when that flag is set.
            connection.setInstanceFollowRedirects(true);
            Map<String, String> headers = new HashMap<>(defaultRequestProperties.getSnapshot());
            headers.putAll(requestProperties.getSnapshot());
            headers.putAll(dataSpec.httpRequestHeaders);
            for (Map.Entry<String, String> e : headers.entrySet()) connection.setRequestProperty(e.getKey(), e.getValue());
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNSET) range += dataSpec.position + dataSpec.length - 1;
                connection.setRequestProperty("Range", range);
            }
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            // A gzip response is passed on still compressed, with its Content-Length used as is;
            // Media3 unwraps it with GZIPInputStream and leaves the length unset.
            connection.setRequestProperty("Accept-Encoding", dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP) ? "gzip" : "identity");
            connection.setRequestMethod(dataSpec.getHttpMethodString());
            if (dataSpec.httpBody != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(dataSpec.httpBody);
            }
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            closeConnectionQuietly();
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        if (responseCode < 200 || responseCode > 299) {
            Map<String, List<String>> headers = getResponseHeaders();
            String message = null;
            try {
                message = connection.getResponseMessage();
            } catch (IOException ignored) {
                // No message.
            }
            closeConnectionQuietly();
            // Media3 treats a 416 at exactly the document end as an empty open and otherwise
            // throws InvalidResponseCodeException with a position-out-of-range cause; this stub
            // throws a plain HttpDataSourceException.
            if (responseCode == 416 && dataSpec.position > 0) {
                throw new HttpDataSourceException(dataSpec, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE,
                        HttpDataSourceException.TYPE_OPEN);
            }
            // The error body is always passed as empty here; Media3 reads it from the connection's
            // error stream.
            throw new InvalidResponseCodeException(responseCode, message, null, headers, dataSpec, new byte[0]);
        }
        long bytesToSkip = responseCode == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            long contentLength = connection.getContentLengthLong();
            bytesToRead = contentLength != -1 ? contentLength - bytesToSkip : C.LENGTH_UNSET;
        }
        try {
            inputStream = connection.getInputStream();
            long skipped = 0;
            byte[] skipBuffer = new byte[4096];
            while (skipped < bytesToSkip) {
                int read = inputStream.read(skipBuffer, 0, (int) Math.min(bytesToSkip - skipped, skipBuffer.length));
                if (read == -1) throw new IOException("Unexpected end of stream while skipping");
                skipped += read;
            }
        } catch (IOException e) {
            closeConnectionQuietly();
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        opened = true;
        transferStarted(dataSpec);
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        if (length == 0) return 0;
        if (bytesToRead != C.LENGTH_UNSET) {
            long remaining = bytesToRead - bytesRead;
            if (remaining == 0) return C.RESULT_END_OF_INPUT;
            length = (int) Math.min(length, remaining);
        }
        try {
            int read = inputStream.read(buffer, offset, length);
            if (read == -1) return C.RESULT_END_OF_INPUT;
            bytesRead += read;
            bytesTransferred(read);
            return read;
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() {
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException ignored) {
            // Closing quietly.
        } finally {
            inputStream = null;
            closeConnectionQuietly();
            if (opened) {
                opened = false;
                transferEnded();
            }
            connection = null;
            dataSpec = null;
        }
    }

    private void closeConnectionQuietly() {
        if (connection != null) connection.disconnect();
    }
}
