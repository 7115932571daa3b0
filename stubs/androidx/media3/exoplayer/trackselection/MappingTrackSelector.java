// Stand-in for Media3's androidx.media3.exoplayer.trackselection.MappingTrackSelector: maps track groups to
// renderers by their format support, then lets the subclass choose.
package androidx.media3.exoplayer.trackselection;

import android.util.Pair;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import com.google.common.collect.ImmutableList;
import java.util.Arrays;

public abstract class MappingTrackSelector extends TrackSelector {
    /** How the groups of a period were mapped to renderers, and their support. */
    public static final class MappedTrackInfo {
        private final int rendererCount;
        /**
         * Media3 returns these through getRendererName; this stub has no such getter, so the names
         * are never read.
         */
        private final String[] rendererNames;
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;
        private final int[] rendererMixedMimeTypeAdaptiveSupports;
        private final int[][][] rendererFormatSupports;
        private final TrackGroupArray unmappedTrackGroups;

        public MappedTrackInfo(String[] rendererNames, int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups,
                               int[] rendererMixedMimeTypeAdaptiveSupports, int[][][] rendererFormatSupports,
                               TrackGroupArray unmappedTrackGroups) {
            this.rendererNames = rendererNames;
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererTrackGroups = rendererTrackGroups;
            this.rendererFormatSupports = rendererFormatSupports;
            this.rendererMixedMimeTypeAdaptiveSupports = rendererMixedMimeTypeAdaptiveSupports;
            this.unmappedTrackGroups = unmappedTrackGroups;
            this.rendererCount = rendererTrackTypes.length;
        }

        public int getRendererCount() { return rendererCount; }
        public int getRendererType(int rendererIndex) { return rendererTrackTypes[rendererIndex]; }
        public TrackGroupArray getTrackGroups(int rendererIndex) { return rendererTrackGroups[rendererIndex]; }
        public TrackGroupArray getUnmappedTrackGroups() { return unmappedTrackGroups; }

        public int getCapabilities(int rendererIndex, int groupIndex, int trackIndex) {
            return rendererFormatSupports[rendererIndex][groupIndex][trackIndex];
        }

        public int getTrackSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return RendererCapabilities.getFormatSupport(getCapabilities(rendererIndex, groupIndex, trackIndex));
        }

        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            int trackCount = rendererTrackGroups[rendererIndex].get(groupIndex).length;
            int[] trackIndices = new int[trackCount];
            int trackIndexCount = 0;
            for (int i = 0; i < trackCount; i++) {
                int fixedSupport = getTrackSupport(rendererIndex, groupIndex, i);
                if (fixedSupport == C.FORMAT_HANDLED
                        || (includeCapabilitiesExceededTracks && fixedSupport == C.FORMAT_EXCEEDS_CAPABILITIES)) {
                    trackIndices[trackIndexCount++] = i;
                }
            }
            trackIndices = Arrays.copyOf(trackIndices, trackIndexCount);
            return getAdaptiveSupport(rendererIndex, groupIndex, trackIndices);
        }

        /**
         * Media3 also caps the result by rendererMixedMimeTypeAdaptiveSupports when the chosen
         * tracks' sample MIME types differ; this stub ignores that array and takes only the
         * per-track minimum.
         */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex, int[] trackIndices) {
            int adaptiveSupport = RendererCapabilities.ADAPTIVE_SEAMLESS;
            for (int i : trackIndices) {
                adaptiveSupport = Math.min(adaptiveSupport,
                        RendererCapabilities.getAdaptiveSupport(rendererFormatSupports[rendererIndex][groupIndex][i]));
            }
            return trackIndices.length < 2 ? RendererCapabilities.ADAPTIVE_NOT_SUPPORTED : adaptiveSupport;
        }
    }

    @Nullable private MappedTrackInfo currentMappedTrackInfo;

    @Override
    public final void onSelectionActivated(@Nullable Object info) {
        currentMappedTrackInfo = (MappedTrackInfo) info;
    }

    @Override
    public final TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroups,
                                                  MediaSource.MediaPeriodId periodId, Timeline timeline)
            throws ExoPlaybackException {
        int rendererCount = rendererCapabilities.length;
        int[] rendererTrackGroupCounts = new int[rendererCount + 1];
        TrackGroup[][] rendererTrackGroups = new TrackGroup[rendererCount + 1][];
        int[][][] rendererFormatSupports = new int[rendererCount + 1][][];
        for (int i = 0; i < rendererTrackGroups.length; i++) {
            rendererTrackGroups[i] = new TrackGroup[trackGroups.length];
            rendererFormatSupports[i] = new int[trackGroups.length][];
        }
        int[] rendererMixedMimeTypeAdaptationSupports = new int[rendererCount];
        for (int i = 0; i < rendererCount; i++) {
            rendererMixedMimeTypeAdaptationSupports[i] = rendererCapabilities[i].supportsMixedMimeTypeAdaptation();
        }
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            int rendererIndex = findRenderer(rendererCapabilities, group);
            int[] rendererFormatSupport = rendererIndex == rendererCount
                    ? new int[group.length] : getFormatSupport(rendererCapabilities[rendererIndex], group);
            int rendererTrackGroupCount = rendererTrackGroupCounts[rendererIndex];
            rendererTrackGroups[rendererIndex][rendererTrackGroupCount] = group;
            rendererFormatSupports[rendererIndex][rendererTrackGroupCount] = rendererFormatSupport;
            rendererTrackGroupCounts[rendererIndex]++;
        }
        TrackGroupArray[] rendererTrackGroupArrays = new TrackGroupArray[rendererCount];
        String[] rendererNames = new String[rendererCount];
        int[] rendererTrackTypes = new int[rendererCount];
        for (int i = 0; i < rendererCount; i++) {
            int count = rendererTrackGroupCounts[i];
            rendererTrackGroupArrays[i] = new TrackGroupArray(Arrays.copyOf(rendererTrackGroups[i], count));
            rendererFormatSupports[i] = Arrays.copyOf(rendererFormatSupports[i], count);
            rendererNames[i] = rendererCapabilities[i].getName();
            rendererTrackTypes[i] = rendererCapabilities[i].getTrackType();
        }
        TrackGroupArray unmappedTrackGroupArray = new TrackGroupArray(
                Arrays.copyOf(rendererTrackGroups[rendererCount], rendererTrackGroupCounts[rendererCount]));
        MappedTrackInfo mappedTrackInfo = new MappedTrackInfo(rendererNames, rendererTrackTypes, rendererTrackGroupArrays,
                rendererMixedMimeTypeAdaptationSupports, Arrays.copyOf(rendererFormatSupports, rendererCount),
                unmappedTrackGroupArray);
        Pair<RendererConfiguration[], ExoTrackSelection[]> result = selectTracks(mappedTrackInfo, rendererFormatSupports,
                rendererMixedMimeTypeAdaptationSupports, periodId, timeline);
        Tracks tracks = buildTracks(mappedTrackInfo, result.second);
        return new TrackSelectorResult(result.first, result.second, tracks, mappedTrackInfo);
    }

    protected abstract Pair<RendererConfiguration[], ExoTrackSelection[]> selectTracks(
            MappedTrackInfo mappedTrackInfo, int[][][] rendererFormatSupports, int[] rendererMixedMimeTypeAdaptationSupport,
            MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) throws ExoPlaybackException;

    /** The renderer with the best support for the group (type matches win ties), or rendererCount if none. */
    private static int findRenderer(RendererCapabilities[] rendererCapabilities, TrackGroup group) throws ExoPlaybackException {
        int bestRendererIndex = rendererCapabilities.length;
        int bestFormatSupportLevel = C.FORMAT_UNSUPPORTED_TYPE;
        boolean bestRendererIsSameType = true;
        for (int rendererIndex = 0; rendererIndex < rendererCapabilities.length; rendererIndex++) {
            RendererCapabilities capabilities = rendererCapabilities[rendererIndex];
            int formatSupportLevel = C.FORMAT_UNSUPPORTED_TYPE;
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                formatSupportLevel = Math.max(formatSupportLevel,
                        RendererCapabilities.getFormatSupport(capabilities.supportsFormat(group.getFormat(trackIndex))));
            }
            boolean rendererIsSameType = capabilities.getTrackType() == group.type;
            // Ties differ from Media3, which compares no track types here and, only for metadata
            // groups, prefers a renderer with no group mapped to it yet.
            if (formatSupportLevel > bestFormatSupportLevel
                    || (formatSupportLevel == bestFormatSupportLevel && rendererIsSameType && !bestRendererIsSameType)) {
                bestRendererIndex = rendererIndex;
                bestFormatSupportLevel = formatSupportLevel;
                bestRendererIsSameType = rendererIsSameType;
            }
        }
        return bestRendererIndex;
    }

    private static int[] getFormatSupport(RendererCapabilities rendererCapabilities, TrackGroup group) throws ExoPlaybackException {
        int[] formatSupport = new int[group.length];
        for (int i = 0; i < group.length; i++) formatSupport[i] = rendererCapabilities.supportsFormat(group.getFormat(i));
        return formatSupport;
    }

    /** Builds the Tracks of a mapping and its selections (unmapped groups are listed as unsupported). */
    static Tracks buildTracks(MappedTrackInfo mappedTrackInfo, @Nullable ExoTrackSelection[] selections) {
        ImmutableList.Builder<Tracks.Group> builder = ImmutableList.builder();
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
            ExoTrackSelection selection = selections[rendererIndex];
            for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                boolean adaptiveSupported = mappedTrackInfo.getAdaptiveSupport(rendererIndex, groupIndex, false)
                        != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
                int[] trackSupport = new int[trackGroup.length];
                boolean[] selected = new boolean[trackGroup.length];
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    trackSupport[trackIndex] = mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex);
                    selected[trackIndex] = selection != null && selection.getTrackGroup().equals(trackGroup)
                            && selection.indexOf(trackIndex) != C.INDEX_UNSET;
                }
                builder.add(new Tracks.Group(trackGroup, adaptiveSupported, trackSupport, selected));
            }
        }
        TrackGroupArray unmapped = mappedTrackInfo.getUnmappedTrackGroups();
        for (int groupIndex = 0; groupIndex < unmapped.length; groupIndex++) {
            TrackGroup trackGroup = unmapped.get(groupIndex);
            int[] trackSupport = new int[trackGroup.length];
            Arrays.fill(trackSupport, C.FORMAT_UNSUPPORTED_TYPE);
            builder.add(new Tracks.Group(trackGroup, false, trackSupport, new boolean[trackGroup.length]));
        }
        return new Tracks(builder.build());
    }
}
