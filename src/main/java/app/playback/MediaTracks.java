package app.playback;

import java.util.ArrayList;

/**
 * What the native demuxer found in a source: its streams in stream-index order, the duration (a
 * negative value when unknown) and whether the source can be seeked.
 */
public final class MediaTracks {
    /**
     * Skipped streams leave gaps, so a stream's list position can differ from its stream index.
     */
    public final ArrayList<StreamInfo> streams;
    public final long durationUs;
    public final boolean seekable;

    public MediaTracks(ArrayList<StreamInfo> streams, long durationUs, boolean seekable) {
        this.streams = streams;
        this.durationUs = durationUs;
        this.seekable = seekable;
    }
}
