// Stand-in for Media3's androidx.media3.datasource.okhttp.OkHttpDataSource: HTTP through an OkHttp Call.Factory.
package androidx.media3.datasource.okhttp;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {
    /** Creates OkHttp data sources sharing one call factory and default headers. */
    public static final class Factory implements HttpDataSource.Factory {
        private final Call.Factory callFactory;
        private final RequestProperties defaultRequestProperties = new RequestProperties();
        /**
         * userAgent, transferListener and cacheControl have no setters in this stub, so every
         * created source gets none of them. Media3's factory offers a setter for each.
         */
        @Nullable private String userAgent;
        @Nullable private TransferListener transferListener;
        @Nullable private CacheControl cacheControl;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            OkHttpDataSource source = new OkHttpDataSource(callFactory, userAgent, cacheControl, defaultRequestProperties);
            if (transferListener != null) source.addTransferListener(transferListener);
            return source;
        }
    }

    private final Call.Factory callFactory;
    private final RequestProperties requestProperties = new RequestProperties();
    @Nullable private final String userAgent;
    @Nullable private final CacheControl cacheControl;
    @Nullable private final RequestProperties defaultRequestProperties;
    @Nullable private DataSpec dataSpec;
    @Nullable private Response response;
    @Nullable private InputStream responseByteStream;
    private boolean connectionEstablished;
    private long bytesToRead;
    private long bytesRead;

    private OkHttpDataSource(Call.Factory callFactory, @Nullable String userAgent, @Nullable CacheControl cacheControl,
                             @Nullable RequestProperties defaultRequestProperties) {
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.cacheControl = cacheControl;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Nullable
    @Override
    public Uri getUri() {
        if (response != null) return Uri.parse(response.request().url().toString());
        return dataSpec == null ? null : dataSpec.uri;
    }

    @Override
    public int getResponseCode() {
        return response == null ? -1 : response.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override public void setRequestProperty(String name, String value) { requestProperties.set(name, value); }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        bytesRead = 0;
        bytesToRead = 0;
        transferInitializing(dataSpec);
        Request request = makeRequest(dataSpec);
        Response response;
        try {
            response = callFactory.newCall(request).execute();
            this.response = response;
            ResponseBody body = response.body();
            responseByteStream = body == null ? new java.io.ByteArrayInputStream(new byte[0]) : body.byteStream();
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        int responseCode = response.code();
        if (!response.isSuccessful()) {
            // Media3 first reads Content-Range and opens as empty when a 416's position equals the
            // document size. Otherwise it still throws InvalidResponseCodeException with a
            // position-out-of-range cause. Here any 416 past position 0 throws a plain
            // HttpDataSourceException.
            if (responseCode == 416 && dataSpec.position > 0) {
                closeConnectionQuietly();
                throw new HttpDataSourceException(dataSpec, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE,
                        HttpDataSourceException.TYPE_OPEN);
            }
            byte[] errorBody;
            try {
                errorBody = readAll(responseByteStream);
            } catch (IOException e) {
                errorBody = new byte[0];
            }
            Map<String, List<String>> headers = response.headers().toMultimap();
            closeConnectionQuietly();
            throw new InvalidResponseCodeException(responseCode, response.message(), null, headers, dataSpec, errorBody);
        }
        // A 200 to a ranged request means the server ignored the range: skip up to the position.
        long bytesToSkip = responseCode == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            long contentLength = response.body() == null ? -1 : response.body().contentLength();
            bytesToRead = contentLength != -1 ? contentLength - bytesToSkip : C.LENGTH_UNSET;
        }
        connectionEstablished = true;
        transferStarted(dataSpec);
        try {
            skipFully(bytesToSkip);
        } catch (IOException e) {
            closeConnectionQuietly();
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        if (length == 0) return 0;
        if (bytesToRead != C.LENGTH_UNSET) {
            long bytesRemaining = bytesToRead - bytesRead;
            if (bytesRemaining == 0) return C.RESULT_END_OF_INPUT;
            length = (int) Math.min(length, bytesRemaining);
        }
        try {
            int read = responseByteStream.read(buffer, offset, length);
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
        if (connectionEstablished) {
            connectionEstablished = false;
            transferEnded();
            closeConnectionQuietly();
        }
        response = null;
        dataSpec = null;
    }

    private Request makeRequest(DataSpec dataSpec) throws HttpDataSourceException {
        HttpUrl url = HttpUrl.parse(dataSpec.uri.toString());
        if (url == null) {
            throw new HttpDataSourceException("Malformed URL", dataSpec, PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK,
                    HttpDataSourceException.TYPE_OPEN);
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (cacheControl != null) builder.cacheControl(cacheControl);
        Map<String, String> headers = new HashMap<>();
        if (defaultRequestProperties != null) headers.putAll(defaultRequestProperties.getSnapshot());
        headers.putAll(requestProperties.getSnapshot());
        headers.putAll(dataSpec.httpRequestHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) builder.header(header.getKey(), header.getValue());
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) range += dataSpec.position + dataSpec.length - 1;
            builder.addHeader("Range", range);
        }
        if (userAgent != null) builder.addHeader("User-Agent", userAgent);
        if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) builder.addHeader("Accept-Encoding", "identity");
        RequestBody requestBody = null;
        if (dataSpec.httpBody != null) {
            requestBody = RequestBody.create(dataSpec.httpBody, (MediaType) null);
        } else if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
            requestBody = RequestBody.create(new byte[0], (MediaType) null);
        }
        builder.method(dataSpec.getHttpMethodString(), requestBody);
        return builder.build();
    }

    private void skipFully(long bytesToSkip) throws IOException {
        byte[] skipBuffer = new byte[4096];
        while (bytesToSkip > 0) {
            int read = responseByteStream.read(skipBuffer, 0, (int) Math.min(bytesToSkip, skipBuffer.length));
            if (read == -1) {
                throw new HttpDataSourceException(dataSpec, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE,
                        HttpDataSourceException.TYPE_OPEN);
            }
            bytesToSkip -= read;
            bytesTransferred(read);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void closeConnectionQuietly() {
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) body.close();
        }
        responseByteStream = null;
    }
}
