// Stand-in for Media3's androidx.media3.common.TrackGroup.
package androidx.media3.common;

import androidx.annotation.Nullable;
import java.util.Arrays;

public final class TrackGroup {
    public final int length;
    public final String id;
    public final int type;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this("", formats);
    }

    public TrackGroup(String id, Format... formats) {
        if (formats.length == 0) throw new IllegalArgumentException();
        this.id = id;
        this.formats = formats;
        this.length = formats.length;
        int trackType = MimeTypes.getTrackType(formats[0].sampleMimeType);
        if (trackType == C.TRACK_TYPE_UNKNOWN) trackType = MimeTypes.getTrackType(formats[0].containerMimeType);
        // Media3 also logs an error when the formats disagree in language or role flags; this stub
        // checks nothing beyond non-emptiness.
        this.type = trackType;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    public int indexOf(Format format) {
        for (int i = 0; i < formats.length; i++) {
            if (format == formats[i]) return i;
        }
        return C.INDEX_UNSET;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrackGroup other = (TrackGroup) o;
        return id.equals(other.id) && Arrays.equals(formats, other.formats);
    }

    @Override
    public int hashCode() {
        return 31 * (527 + id.hashCode()) + Arrays.hashCode(formats);
    }
}
