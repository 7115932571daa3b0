/*
 * Each createDataSource call opens a new UriDataSource on the registry's key. It pairs it with a
 * ConnectionRegistrar holding the registry and timeUs, a CallbackAdapter built from 6 and the
 * registry, and the registry's listener as its ByteCounter. The key must be a String.
 */
package app.playback;

import androidx.media3.datasource.DataSource;

/**
 * Factory that opens a [UriDataSource] for the given resource, starting at [timeUs].
 */
public final class SourceProvider implements DataSource.Factory {
    public final ResourceRegistry source;
    public final long timeUs;

    public SourceProvider(ResourceRegistry source, long timeUs) {
        this.source = source;
        this.timeUs = timeUs;
    }

    @Override
    public final DataSource createDataSource() {
        ResourceRegistry source = this.source;
        return new UriDataSource(
            (String) source.key,
            new ConnectionRegistrar(source, timeUs),
            new CallbackAdapter(6, source),
            (ByteCounter) source.listener
        );
    }
}
