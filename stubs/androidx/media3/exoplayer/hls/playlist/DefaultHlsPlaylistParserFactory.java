// Stand-in for Media3's androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistParserFactory.
package androidx.media3.exoplayer.hls.playlist;

import androidx.annotation.Nullable;
import androidx.media3.exoplayer.upstream.ParsingLoadable;

public final class DefaultHlsPlaylistParserFactory implements HlsPlaylistParserFactory {
    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser() {
        return new HlsPlaylistParser();
    }

    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMultivariantPlaylist multivariantPlaylist,
                                                                    @Nullable HlsMediaPlaylist previousMediaPlaylist) {
        return new HlsPlaylistParser(multivariantPlaylist, previousMediaPlaylist);
    }
}
