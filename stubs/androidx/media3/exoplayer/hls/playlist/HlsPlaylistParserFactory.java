// Stand-in for Media3's androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory.
package androidx.media3.exoplayer.hls.playlist;

import androidx.annotation.Nullable;
import androidx.media3.exoplayer.upstream.ParsingLoadable;

public interface HlsPlaylistParserFactory {
    ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser();

    ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMultivariantPlaylist multivariantPlaylist,
                                                             @Nullable HlsMediaPlaylist previousMediaPlaylist);
}
