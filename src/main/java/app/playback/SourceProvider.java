package app.playback;

/**
 * Factory that opens a [UriDataSource] for the given resource, starting at [timeUs].
 */
public final class SourceProvider implements J.g_2 {
    public final ResourceRegistry source;
    public final long timeUs;

    public SourceProvider(ResourceRegistry source, long timeUs) {
        this.source = source;
        this.timeUs = timeUs;
    }

    @Override
    public final J.h_2 x() {
        ResourceRegistry source = this.source;
        return new UriDataSource(
            (String) source.channelName,
            new SessionCallback(source, timeUs, 2),
            new CallbackAdapter(6, source),
            (T0.d_2) source.reconnectionStrategy
        );
    }
}
