/*
 * Wraps Media3's default HLS playlist parsers so that each parsed playlist's URLs are resolved
 * against the playlist's own URL and passed, paired with it, to RequestConfig.onUrlPair. Both
 * factory methods go through the same wrapper, so first loads and refreshes are recorded alike.
 * The parsed playlist is returned unchanged.
 */
package app.playback;

import android.net.Uri;
import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistParserFactory;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory;
import androidx.media3.exoplayer.upstream.ParsingLoadable;
import java.io.IOException;
import java.io.InputStream;
import okhttp3.HttpUrl;

/**
 * HLS playlist parser factory that reports every playlist-to-URL link (variant and rendition
 * playlists, segments) to the source's RequestConfig, so the source's headers follow the URLs the
 * playlists lead to, as the DASH parser does for its manifests.
 */
public final class HlsUrlRecorder implements HlsPlaylistParserFactory {
    public final RequestConfig requestConfig;
    public final DefaultHlsPlaylistParserFactory delegate = new DefaultHlsPlaylistParserFactory();

    public HlsUrlRecorder(RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
    }

    @Override
    public final ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser() {
        return recording(delegate.createPlaylistParser());
    }

    @Override
    public final ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMultivariantPlaylist multivariantPlaylist, HlsMediaPlaylist previousMediaPlaylist) {
        return recording(delegate.createPlaylistParser(multivariantPlaylist, previousMediaPlaylist));
    }

    private ParsingLoadable.Parser<HlsPlaylist> recording(ParsingLoadable.Parser<HlsPlaylist> parser) {
        // Parsing comes first, so a playlist that fails to parse throws before any link is
        // recorded.
        return (Uri uri, InputStream inputStream) -> {
            HlsPlaylist playlist = parser.parse(uri, inputStream);
            // OkHttp's HttpUrl.parse returns null for a URI that is not http or https, such as a
            // local file; such playlists are returned with no links recorded.
            HttpUrl base = HttpUrl.parse(uri.toString());
            if (base == null) {
                return playlist;
            }
            // A multivariant playlist links its variant and rendition playlist URLs; a media
            // playlist links each of its segment URLs.
            if (playlist instanceof HlsMultivariantPlaylist) {
                for (Uri url : ((HlsMultivariantPlaylist) playlist).mediaPlaylistUrls) {
                    link(base, url.toString());
                }
            } else if (playlist instanceof HlsMediaPlaylist) {
                for (HlsMediaPlaylist.Segment segment : ((HlsMediaPlaylist) playlist).segments) {
                    link(base, segment.url);
                }
            }
            return playlist;
        };
    }

    private void link(HttpUrl base, String url) throws IOException {
        HttpUrl resolved = base.resolve(url);
        if (resolved != null) {
            requestConfig.onUrlPair(base, resolved);
        }
    }
}
