// Stand-in for Media3's androidx.media3.exoplayer.dash.DashMediaPeriod: exposes one track group per adaptation set
// of its manifest period and is prepared at once. Selecting a protected format acquires a DRM session from the
// source's DrmSessionManager (a failing session is raised by the stream); no media segments are downloaded.
package androidx.media3.exoplayer.dash;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.Period;
import androidx.media3.exoplayer.dash.manifest.Representation;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DashMediaPeriod implements MediaPeriod {
    private static final long LIVE_BUFFER_AHEAD_US = 10_000_000;

    final int id;
    private final DrmSessionManager drmSessionManager;
    private final DrmSessionEventListener.EventDispatcher drmEventDispatcher;
    private final TrackGroupArray trackGroups;
    private final long periodDurationUs;
    private final boolean dynamic;
    private final List<DrmSession> drmSessions = new ArrayList<>();
    private long positionUs;

    DashMediaPeriod(int id, DashManifest manifest, int periodIndex, DrmSessionManager drmSessionManager,
                    DrmSessionEventListener.EventDispatcher drmEventDispatcher, Map<String, DrmInitData> psshInitData) {
        this.id = id;
        this.drmSessionManager = drmSessionManager;
        this.drmEventDispatcher = drmEventDispatcher;
        this.periodDurationUs = manifest.getPeriodDurationUs(periodIndex);
        this.dynamic = manifest.dynamic;
        Period period = manifest.getPeriod(periodIndex);
        List<TrackGroup> groups = new ArrayList<>();
        // Each adaptation set with representations becomes its own group here, unlike Media3,
        // which merges adaptation sets marked as switchable and adds track groups for the
        // manifest's event streams and embedded caption tracks.
        for (int i = 0; i < period.adaptationSets.size(); i++) {
            AdaptationSet adaptationSet = period.adaptationSets.get(i);
            if (adaptationSet.representations.isEmpty()) continue;
            Format[] formats = new Format[adaptationSet.representations.size()];
            for (int j = 0; j < formats.length; j++) {
                Representation representation = adaptationSet.representations.get(j);
                Format format = representation.format;
                // Protection the manifest does not declare comes from the init segment's pssh boxes.
                String key = DashMediaSource.initSegmentKey(representation);
                DrmInitData pssh = key != null ? psshInitData.get(key) : null;
                if (format.drmInitData == null && pssh != null) format = format.buildUpon().setDrmInitData(pssh).build();
                formats[j] = format.copyWithCryptoType(drmSessionManager.getCryptoType(format));
            }
            String groupId = adaptationSet.id != AdaptationSet.ID_UNSET ? Long.toString(adaptationSet.id) : "unset:" + i;
            groups.add(new TrackGroup(groupId, formats));
        }
        this.trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    void release() {
        for (DrmSession session : drmSessions) session.release(drmEventDispatcher);
        drmSessions.clear();
    }

    @Override
    public void prepare(Callback callback, long positionUs) {
        this.positionUs = positionUs;
        callback.onPrepared(this);
    }

    @Override public void maybeThrowPrepareError() {}
    @Override public TrackGroupArray getTrackGroups() { return trackGroups; }

    @Override
    public long selectTracks(@Nullable ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags,
                             @Nullable SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        for (int i = 0; i < selections.length; i++) {
            if (streams[i] != null && (selections[i] == null || !mayRetainStreamFlags[i])) {
                ((ManifestSampleStream) streams[i]).release();
                streams[i] = null;
            }
            if (streams[i] == null && selections[i] != null) {
                streams[i] = new ManifestSampleStream(selections[i].getSelectedFormat());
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
        // Protected samples cannot be read before their DRM session has keys: until then nothing counts as buffered.
        for (DrmSession session : drmSessions) if (session.getState() != DrmSession.STATE_OPENED_WITH_KEYS) return positionUs;
        // For a static manifest this stub reports everything as buffered, and for a live one a
        // fixed 10 s ahead of the position capped at the period's duration. Media3 reports how far
        // the loaded segments reach. For example, position 5 s in a 12 s live period gives min(15
        // s, 12 s) = 12 s.
        if (!dynamic) return C.TIME_END_OF_SOURCE;
        long bufferedUs = positionUs + LIVE_BUFFER_AHEAD_US;
        return periodDurationUs != C.TIME_UNSET ? Math.min(bufferedUs, periodDurationUs) : bufferedUs;
    }

    @Override public long getNextLoadPositionUs() { return getBufferedPositionUs(); }

    @Override
    public boolean continueLoading(LoadingInfo loadingInfo) {
        if (loadingInfo.playbackPositionUs != C.TIME_UNSET) positionUs = loadingInfo.playbackPositionUs;
        return false;
    }

    @Override public boolean isLoading() { return false; }
    @Override public void reevaluateBuffer(long positionUs) { this.positionUs = positionUs; }

    /** Hands out the format (acquiring a DRM session for protected content) and then waits for samples. */
    private final class ManifestSampleStream implements SampleStream {
        private final Format format;
        @Nullable private DrmSession drmSession;
        private boolean formatSent;

        ManifestSampleStream(Format format) {
            this.format = format;
            if (format.drmInitData != null) {
                drmSession = drmSessionManager.acquireSession(drmEventDispatcher, format);
                if (drmSession != null) drmSessions.add(drmSession);
            }
        }

        void release() {
            if (drmSession != null) {
                drmSessions.remove(drmSession);
                drmSession.release(drmEventDispatcher);
                drmSession = null;
            }
        }

        @Override
        public boolean isReady() {
            return drmSession == null || drmSession.getState() == DrmSession.STATE_OPENED_WITH_KEYS
                    || drmSession.playClearSamplesWithoutKeys();
        }

        @Override
        public void maybeThrowError() throws IOException {
            if (drmSession != null && drmSession.getState() == DrmSession.STATE_ERROR) {
                DrmSession.DrmSessionException error = drmSession.getError();
                if (error != null) throw error;
            }
        }

        @Override
        public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
            if (!formatSent || (readFlags & FLAG_REQUIRE_FORMAT) != 0) {
                formatHolder.format = format;
                formatHolder.drmSession = drmSession;
                formatSent = true;
                return C.RESULT_FORMAT_READ;
            }
            // After the format only "nothing read" is returned, so no sample ever reaches the
            // renderer, unlike Media3, whose streams return the samples of the loaded segments.
            return C.RESULT_NOTHING_READ;
        }

        /**
         * Nothing is skipped in this stub, since it holds no samples.
         */
        @Override public int skipData(long positionUs) { return 0; }
    }
}
