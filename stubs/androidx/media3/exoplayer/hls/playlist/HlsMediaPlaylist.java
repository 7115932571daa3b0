// Stand-in for Media3's androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist.
package androidx.media3.exoplayer.hls.playlist;

import java.util.Collections;
import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {
    public static final int PLAYLIST_TYPE_UNKNOWN = 0;
    public static final int PLAYLIST_TYPE_VOD = 1;
    public static final int PLAYLIST_TYPE_EVENT = 2;

    /** A media segment. */
    public static final class Segment {
        /**
         * Segments here carry only URL, duration and relative start. Media3's segments also carry
         * encryption keys, byte ranges, discontinuity numbers and more.
         */
        public final String url;
        public final long durationUs;
        public final long relativeStartTimeUs;

        public Segment(String url, long durationUs, long relativeStartTimeUs) {
            this.url = url;
            this.durationUs = durationUs;
            this.relativeStartTimeUs = relativeStartTimeUs;
        }
    }

    public final int playlistType;
    public final long startOffsetUs;
    public final long startTimeUs;
    public final boolean hasProgramDateTime;
    public final long mediaSequence;
    public final long targetDurationUs;
    public final boolean hasEndTag;
    public final List<Segment> segments;
    public final long durationUs;

    public HlsMediaPlaylist(int playlistType, String baseUri, List<String> tags, long startOffsetUs, long startTimeUs,
                            boolean hasProgramDateTime, long mediaSequence, long targetDurationUs,
                            boolean hasIndependentSegments, boolean hasEndTag, List<Segment> segments) {
        super(baseUri, tags, hasIndependentSegments);
        this.playlistType = playlistType;
        this.startOffsetUs = startOffsetUs;
        this.startTimeUs = startTimeUs;
        this.hasProgramDateTime = hasProgramDateTime;
        this.mediaSequence = mediaSequence;
        this.targetDurationUs = targetDurationUs;
        this.hasEndTag = hasEndTag;
        this.segments = Collections.unmodifiableList(segments);
        if (segments.isEmpty()) {
            durationUs = 0;
        } else {
            Segment last = segments.get(segments.size() - 1);
            durationUs = last.relativeStartTimeUs + last.durationUs;
        }
    }
}
