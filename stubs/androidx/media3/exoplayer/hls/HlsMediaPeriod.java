// Stand-in for Media3's androidx.media3.exoplayer.hls.HlsMediaPeriod: track groups from the multivariant playlist
// (variants as one adaptive video group, audio renditions or muxed audio); prepared at once, no segments loaded.
package androidx.media3.exoplayer.hls;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackGroup;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import java.util.ArrayList;
import java.util.List;

public final class HlsMediaPeriod implements MediaPeriod {
    private static final long LIVE_BUFFER_AHEAD_US = 10_000_000;

    private final TrackGroupArray trackGroups;
    private final boolean isLive;
    private final long durationUs;
    private long positionUs;

    HlsMediaPeriod(HlsMultivariantPlaylist playlist, boolean isLive, long durationUs, DrmSessionManager drmSessionManager) {
        this.isLive = isLive;
        this.durationUs = durationUs;
        List<TrackGroup> groups = new ArrayList<>();
        List<Format> variantFormats = new ArrayList<>();
        String audioCodec = null;
        for (HlsMultivariantPlaylist.Variant variant : playlist.variants) {
            Format format = variant.format;
            String videoCodecs = MimeTypes.getCodecsCorrespondingToMimeType(format.codecs, MimeTypes.VIDEO_UNKNOWN);
            String audioCodecs = MimeTypes.getCodecsCorrespondingToMimeType(format.codecs, MimeTypes.AUDIO_UNKNOWN);
            if (audioCodec == null && audioCodecs != null) audioCodec = audioCodecs.split(",")[0];
            String sampleMimeType = videoCodecs != null ? MimeTypes.getMediaMimeType(videoCodecs.split(",")[0])
                    : (format.width != Format.NO_VALUE || audioCodecs == null ? null : MimeTypes.getMediaMimeType(audioCodecs.split(",")[0]));
            variantFormats.add(format.buildUpon().setCodecs(videoCodecs != null ? videoCodecs : format.codecs)
                    .setSampleMimeType(sampleMimeType).build());
        }
        if (!variantFormats.isEmpty()) groups.add(new TrackGroup("main", variantFormats.toArray(new Format[0])));
        String audioMimeType = audioCodec != null ? MimeTypes.getMediaMimeType(audioCodec) : null;
        if (!playlist.audios.isEmpty()) {
            for (int i = 0; i < playlist.audios.size(); i++) {
                HlsMultivariantPlaylist.Rendition rendition = playlist.audios.get(i);
                Format format = rendition.format.buildUpon().setSampleMimeType(audioMimeType).setCodecs(audioCodec).build();
                groups.add(new TrackGroup("audio:" + i + ":" + rendition.groupId, format));
            }
        } else if (audioMimeType != null && !variantFormats.isEmpty() && MimeTypes.isVideo(variantFormats.get(0).sampleMimeType)) {
            groups.add(new TrackGroup("main:audio", new Format.Builder().setId("audio").setContainerMimeType(MimeTypes.APPLICATION_M3U8)
                    .setSampleMimeType(audioMimeType).setCodecs(audioCodec).build()));
        }
        for (int i = 0; i < playlist.subtitles.size(); i++) {
            groups.add(new TrackGroup("subtitle:" + i, playlist.subtitles.get(i).format));
        }
        List<TrackGroup> withCrypto = new ArrayList<>();
        for (TrackGroup group : groups) {
            Format[] formats = new Format[group.length];
            for (int i = 0; i < group.length; i++) {
                formats[i] = group.getFormat(i).copyWithCryptoType(drmSessionManager.getCryptoType(group.getFormat(i)));
            }
            withCrypto.add(new TrackGroup(group.id, formats));
        }
        this.trackGroups = new TrackGroupArray(withCrypto.toArray(new TrackGroup[0]));
    }

    @Override
    public void prepare(Callback callback, long positionUs) {
        this.positionUs = positionUs;
        // Reports prepared at once and loads nothing, unlike Media3's period, which prepares its
        // sample stream wrappers asynchronously from loaded playlists.
        callback.onPrepared(this);
    }

    @Override public void maybeThrowPrepareError() {}
    @Override public TrackGroupArray getTrackGroups() { return trackGroups; }

    @Override
    public long selectTracks(@Nullable ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags,
                             @Nullable SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        for (int i = 0; i < selections.length; i++) {
            if (streams[i] != null && (selections[i] == null || !mayRetainStreamFlags[i])) streams[i] = null;
            if (streams[i] == null && selections[i] != null) {
                Format format = selections[i].getSelectedFormat();
                streams[i] = new SampleStream() {
                    private boolean formatSent;

                    @Override public boolean isReady() { return true; }
                    @Override public void maybeThrowError() {}

                    @Override
                    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
                        // Each stream only ever hands out its format, then reports nothing read
                        // forever; Media3's HLS streams deliver decoded media samples.
                        if (!formatSent || (readFlags & FLAG_REQUIRE_FORMAT) != 0) {
                            formatHolder.format = format;
                            formatSent = true;
                            return C.RESULT_FORMAT_READ;
                        }
                        return C.RESULT_NOTHING_READ;
                    }

                    // Never skips anything, whatever the position.
                    @Override public int skipData(long positionUs) { return 0; }
                };
                streamResetFlags[i] = true;
            }
        }
        this.positionUs = positionUs;
        return positionUs;
    }

    @Override public void discardBuffer(long positionUs, boolean toKeyframe) {}
    @Override public long readDiscontinuity() { return C.TIME_UNSET; }

    @Override
    public long seekToUs(long positionUs) {
        this.positionUs = positionUs;
        return positionUs;
    }

    @Override public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) { return positionUs; }

    @Override
    public long getBufferedPositionUs() {
        // The buffered position is made up. VOD reports end of source. Live reports position plus
        // 10 s, capped at the larger of duration and position. For example, position 55 s and
        // duration 60 s gives min(65 s, 60 s) = 60 s.
        if (!isLive) return C.TIME_END_OF_SOURCE;
        long bufferedUs = positionUs + LIVE_BUFFER_AHEAD_US;
        return durationUs != C.TIME_UNSET ? Math.min(bufferedUs, Math.max(durationUs, positionUs)) : bufferedUs;
    }

    @Override public long getNextLoadPositionUs() { return getBufferedPositionUs(); }

    @Override
    public boolean continueLoading(LoadingInfo loadingInfo) {
        if (loadingInfo.playbackPositionUs != C.TIME_UNSET) positionUs = loadingInfo.playbackPositionUs;
        // Never starts a load and always answers false.
        return false;
    }

    @Override public boolean isLoading() { return false; }
    @Override public void reevaluateBuffer(long positionUs) { this.positionUs = positionUs; }
}
