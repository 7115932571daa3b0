// Stand-in for Media3's androidx.media3.exoplayer.upstream.ParsingLoadable: loads a URI and parses it.
package androidx.media3.exoplayer.upstream;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.StatsDataSource;
import androidx.media3.exoplayer.source.LoadEventInfo;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public final class ParsingLoadable<T> implements Loader.Loadable {

    /** Parses an object from loaded data. */
    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    public static <T> T load(DataSource dataSource, Parser<? extends T> parser, Uri uri, int type) throws IOException {
        ParsingLoadable<T> loadable = new ParsingLoadable<>(dataSource, uri, type, parser);
        loadable.load();
        T result = loadable.getResult();
        if (result == null) throw new NullPointerException();
        return result;
    }

    public final long loadTaskId;
    public final DataSpec dataSpec;
    public final int type;
    private final StatsDataSource dataSource;
    private final Parser<? extends T> parser;
    @Nullable private volatile T result;

    public ParsingLoadable(DataSource dataSource, Uri uri, int type, Parser<? extends T> parser) {
        this(dataSource, new DataSpec.Builder().setUri(uri).setFlags(DataSpec.FLAG_ALLOW_GZIP).build(), type, parser);
    }

    public ParsingLoadable(DataSource dataSource, DataSpec dataSpec, int type, Parser<? extends T> parser) {
        this.dataSource = new StatsDataSource(dataSource);
        this.dataSpec = dataSpec;
        this.type = type;
        this.parser = parser;
        this.loadTaskId = LoadEventInfo.getNewId();
    }

    @Nullable
    public final T getResult() { return result; }

    public long bytesLoaded() { return dataSource.getBytesRead(); }

    public Uri getUri() { return dataSource.getLastOpenedUri(); }

    public Map<String, List<String>> getResponseHeaders() { return dataSource.getLastResponseHeaders(); }

    @Override
    public final void cancelLoad() {
        // Nothing to do: a parsing load runs to completion.
    }

    @Override
    public final void load() throws IOException {
        dataSource.resetBytesRead();
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
        try {
            inputStream.open();
            Uri dataSourceUri = dataSource.getUri();
            // Media3 requires the data source to report a URI here and fails otherwise; this stub
            // falls back to the requested URI.
            result = parser.parse(dataSourceUri != null ? dataSourceUri : dataSpec.uri, inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // Closing quietly.
            }
        }
    }
}
