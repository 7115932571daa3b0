// Stand-in for Media3's androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist (variants and renditions).
package androidx.media3.exoplayer.hls.playlist;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HlsMultivariantPlaylist extends HlsPlaylist {
    /** A variant stream. */
    public static final class Variant {
        public final Uri url;
        public final Format format;
        @Nullable public final String videoGroupId;
        @Nullable public final String audioGroupId;
        @Nullable public final String subtitleGroupId;
        @Nullable public final String captionGroupId;

        public Variant(Uri url, Format format, @Nullable String videoGroupId, @Nullable String audioGroupId,
                       @Nullable String subtitleGroupId, @Nullable String captionGroupId) {
            this.url = url;
            this.format = format;
            this.videoGroupId = videoGroupId;
            this.audioGroupId = audioGroupId;
            this.subtitleGroupId = subtitleGroupId;
            this.captionGroupId = captionGroupId;
        }
    }

    /** A rendition (alternative audio, subtitles, ...). */
    public static final class Rendition {
        @Nullable public final Uri url;
        public final Format format;
        public final String groupId;
        public final String name;

        public Rendition(@Nullable Uri url, Format format, String groupId, String name) {
            this.url = url;
            this.format = format;
            this.groupId = groupId;
            this.name = name;
        }
    }

    public final List<Uri> mediaPlaylistUrls;
    public final List<Variant> variants;
    public final List<Rendition> videos;
    public final List<Rendition> audios;
    public final List<Rendition> subtitles;
    public final List<Rendition> closedCaptions;

    /**
     * Media3's constructor also takes muxed audio and caption formats, variable definitions and
     * session-key DRM data; this stub has none of them.
     */
    public HlsMultivariantPlaylist(String baseUri, List<String> tags, List<Variant> variants, List<Rendition> videos,
                                   List<Rendition> audios, List<Rendition> subtitles, List<Rendition> closedCaptions,
                                   boolean hasIndependentSegments) {
        super(baseUri, tags, hasIndependentSegments);
        this.variants = Collections.unmodifiableList(variants);
        this.videos = Collections.unmodifiableList(videos);
        this.audios = Collections.unmodifiableList(audios);
        this.subtitles = Collections.unmodifiableList(subtitles);
        this.closedCaptions = Collections.unmodifiableList(closedCaptions);
        List<Uri> urls = new ArrayList<>();
        for (Variant v : variants) if (!urls.contains(v.url)) urls.add(v.url);
        for (Rendition r : videos) if (r.url != null && !urls.contains(r.url)) urls.add(r.url);
        for (Rendition r : audios) if (r.url != null && !urls.contains(r.url)) urls.add(r.url);
        for (Rendition r : subtitles) if (r.url != null && !urls.contains(r.url)) urls.add(r.url);
        this.mediaPlaylistUrls = Collections.unmodifiableList(urls);
    }

    /** A multivariant playlist with the single variant at the given URL. */
    public static HlsMultivariantPlaylist createSingleVariantMultivariantPlaylist(String variantUrl) {
        List<Variant> variant = Collections.singletonList(new Variant(Uri.parse(variantUrl),
                new Format.Builder().setId("0").setContainerMimeType("application/x-mpegURL").build(), null, null, null, null));
        return new HlsMultivariantPlaylist("", Collections.emptyList(), variant, Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), false);
    }
}
