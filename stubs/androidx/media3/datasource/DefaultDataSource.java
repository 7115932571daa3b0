// Stand-in for Media3's androidx.media3.datasource.DefaultDataSource: files locally, everything else through the base (HTTP) source.
package androidx.media3.datasource;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.Nullable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DefaultDataSource implements DataSource {
    /** Creates default data sources over a base factory. */
    public static final class Factory implements DataSource.Factory {
        private final Context context;
        private final DataSource.Factory baseDataSourceFactory;
        /**
         * No setter exists in this stub, so this stays null and created sources get no listener
         * from the factory; Media3's factory has setTransferListener.
         */
        @Nullable private TransferListener transferListener;

        public Factory(Context context) {
            this(context, new DefaultHttpDataSource.Factory());
        }

        public Factory(Context context, DataSource.Factory baseDataSourceFactory) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.baseDataSourceFactory = baseDataSourceFactory;
        }

        @Override
        public DefaultDataSource createDataSource() {
            DefaultDataSource source = new DefaultDataSource(context, baseDataSourceFactory.createDataSource());
            if (transferListener != null) source.addTransferListener(transferListener);
            return source;
        }
    }

    private final Context context;
    private final DataSource baseDataSource;
    private final List<TransferListener> transferListeners = new ArrayList<>();
    @Nullable private DataSource fileDataSource;
    @Nullable private DataSource dataSource;

    public DefaultDataSource(Context context, DataSource baseDataSource) {
        this.context = context;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        baseDataSource.addTransferListener(transferListener);
        transferListeners.add(transferListener);
        if (fileDataSource != null) fileDataSource.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        if (dataSource != null) throw new IllegalStateException();
        String scheme = dataSpec.uri.getScheme();
        // Media3 also sends asset, content, data and resource URIs, and file paths under
        // /android_asset/, to dedicated sources; here any scheme other than file or none goes to
        // the base source.
        if (scheme == null || scheme.isEmpty() || "file".equals(scheme)) {
            if (fileDataSource == null) {
                fileDataSource = new FileDataSource();
                for (TransferListener l : transferListeners) fileDataSource.addTransferListener(l);
            }
            dataSource = fileDataSource;
        } else {
            dataSource = baseDataSource;
        }
        return dataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (dataSource == null) throw new IllegalStateException();
        return dataSource.read(buffer, offset, length);
    }

    @Nullable
    @Override
    public Uri getUri() {
        return dataSource == null ? null : dataSource.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return dataSource == null ? Collections.emptyMap() : dataSource.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        if (dataSource != null) {
            try {
                dataSource.close();
            } finally {
                dataSource = null;
            }
        }
    }
}
