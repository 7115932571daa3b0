// Stand-in for Media3's androidx.media3.datasource.StatsDataSource: counts bytes and keeps the last URI and headers.
package androidx.media3.datasource;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class StatsDataSource implements DataSource {
    private final DataSource dataSource;
    private long bytesRead;
    private Uri lastOpenedUri = Uri.EMPTY;
    private Map<String, List<String>> lastResponseHeaders = Collections.emptyMap();

    public StatsDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void resetBytesRead() { bytesRead = 0; }
    public long getBytesRead() { return bytesRead; }
    public Uri getLastOpenedUri() { return lastOpenedUri; }
    public Map<String, List<String>> getLastResponseHeaders() { return lastResponseHeaders; }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        dataSource.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        lastOpenedUri = dataSpec.uri;
        lastResponseHeaders = Collections.emptyMap();
        // Runs even when open throws, unlike Media3, which then keeps the requested URI and no
        // headers.
        try {
            return dataSource.open(dataSpec);
        } finally {
            Uri uri = getUri();
            if (uri != null) lastOpenedUri = uri;
            lastResponseHeaders = getResponseHeaders();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = dataSource.read(buffer, offset, length);
        if (read != C.RESULT_END_OF_INPUT) bytesRead += read;
        return read;
    }

    @Nullable
    @Override
    public Uri getUri() { return dataSource.getUri(); }

    @Override
    public Map<String, List<String>> getResponseHeaders() { return dataSource.getResponseHeaders(); }

    @Override
    public void close() throws IOException { dataSource.close(); }
}
