// Stand-in for Media3's androidx.media3.exoplayer.trackselection.DefaultTrackSelector (+ Parameters, Builder):
// one video, audio and text selection by constraints, language and bitrate; overrides and disabled types applied.
package androidx.media3.exoplayer.trackselection;

import android.content.Context;
import android.util.Pair;
import android.util.SparseBooleanArray;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import java.util.ArrayList;
import java.util.List;

public class DefaultTrackSelector extends MappingTrackSelector {
    /** Parameters of the default selector: the common ones plus its own flags. */
    public static final class Parameters extends TrackSelectionParameters {
        public static final Parameters DEFAULT = new Builder().build();

        public static Parameters getDefaults(Context context) {
            return new Builder(context).build();
        }

        /** Builds default-selector parameters. */
        public static final class Builder extends TrackSelectionParameters.Builder {
            private boolean exceedVideoConstraintsIfNecessary = true;
            private boolean allowVideoMixedMimeTypeAdaptiveness;
            private boolean allowVideoNonSeamlessAdaptiveness = true;
            private boolean allowVideoMixedDecoderSupportAdaptiveness;
            private boolean exceedAudioConstraintsIfNecessary = true;
            private boolean allowAudioMixedMimeTypeAdaptiveness;
            private boolean allowAudioMixedSampleRateAdaptiveness;
            private boolean allowAudioMixedChannelCountAdaptiveness;
            private boolean allowAudioMixedDecoderSupportAdaptiveness;
            private boolean constrainAudioChannelCountToDeviceCapabilities = true;
            private boolean exceedRendererCapabilitiesIfNecessary = true;
            private boolean tunnelingEnabled;
            private boolean allowMultipleAdaptiveSelections = true;
            private SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();

            @Deprecated
            public Builder() {
                super();
            }

            public Builder(Context context) {
                super(context);
            }

            private Builder(Parameters p) {
                super(p);
                exceedVideoConstraintsIfNecessary = p.exceedVideoConstraintsIfNecessary;
                allowVideoMixedMimeTypeAdaptiveness = p.allowVideoMixedMimeTypeAdaptiveness;
                allowVideoNonSeamlessAdaptiveness = p.allowVideoNonSeamlessAdaptiveness;
                allowVideoMixedDecoderSupportAdaptiveness = p.allowVideoMixedDecoderSupportAdaptiveness;
                exceedAudioConstraintsIfNecessary = p.exceedAudioConstraintsIfNecessary;
                allowAudioMixedMimeTypeAdaptiveness = p.allowAudioMixedMimeTypeAdaptiveness;
                allowAudioMixedSampleRateAdaptiveness = p.allowAudioMixedSampleRateAdaptiveness;
                allowAudioMixedChannelCountAdaptiveness = p.allowAudioMixedChannelCountAdaptiveness;
                allowAudioMixedDecoderSupportAdaptiveness = p.allowAudioMixedDecoderSupportAdaptiveness;
                constrainAudioChannelCountToDeviceCapabilities = p.constrainAudioChannelCountToDeviceCapabilities;
                exceedRendererCapabilitiesIfNecessary = p.exceedRendererCapabilitiesIfNecessary;
                tunnelingEnabled = p.tunnelingEnabled;
                allowMultipleAdaptiveSelections = p.allowMultipleAdaptiveSelections;
                rendererDisabledFlags = p.rendererDisabledFlags.clone();
            }

            @Override public Builder setMaxVideoSizeSd() { super.setMaxVideoSizeSd(); return this; }
            @Override public Builder clearVideoSizeConstraints() { super.clearVideoSizeConstraints(); return this; }
            @Override public Builder setMaxVideoSize(int w, int h) { super.setMaxVideoSize(w, h); return this; }
            @Override public Builder setMaxVideoFrameRate(int v) { super.setMaxVideoFrameRate(v); return this; }
            @Override public Builder setMaxVideoBitrate(int v) { super.setMaxVideoBitrate(v); return this; }
            @Override public Builder setMinVideoSize(int w, int h) { super.setMinVideoSize(w, h); return this; }
            @Override public Builder setMinVideoFrameRate(int v) { super.setMinVideoFrameRate(v); return this; }
            @Override public Builder setMinVideoBitrate(int v) { super.setMinVideoBitrate(v); return this; }
            @Override public Builder setViewportSize(int w, int h, boolean mayChange) { super.setViewportSize(w, h, mayChange); return this; }
            @Override public Builder clearViewportSizeConstraints() { super.clearViewportSizeConstraints(); return this; }
            @Override public Builder setPreferredVideoMimeType(@Nullable String m) { super.setPreferredVideoMimeType(m); return this; }
            @Override public Builder setPreferredVideoMimeTypes(String... m) { super.setPreferredVideoMimeTypes(m); return this; }
            @Override public Builder setPreferredAudioLanguage(@Nullable String l) { super.setPreferredAudioLanguage(l); return this; }
            @Override public Builder setPreferredAudioLanguages(String... l) { super.setPreferredAudioLanguages(l); return this; }
            @Override public Builder setPreferredAudioRoleFlags(int f) { super.setPreferredAudioRoleFlags(f); return this; }
            @Override public Builder setMaxAudioChannelCount(int c) { super.setMaxAudioChannelCount(c); return this; }
            @Override public Builder setMaxAudioBitrate(int b) { super.setMaxAudioBitrate(b); return this; }
            @Override public Builder setPreferredAudioMimeType(@Nullable String m) { super.setPreferredAudioMimeType(m); return this; }
            @Override public Builder setPreferredAudioMimeTypes(String... m) { super.setPreferredAudioMimeTypes(m); return this; }
            @Override public Builder setPreferredTextLanguage(@Nullable String l) { super.setPreferredTextLanguage(l); return this; }
            @Override public Builder setPreferredTextLanguages(String... l) { super.setPreferredTextLanguages(l); return this; }
            @Override public Builder setPreferredTextRoleFlags(int f) { super.setPreferredTextRoleFlags(f); return this; }
            @Override public Builder setIgnoredTextSelectionFlags(int f) { super.setIgnoredTextSelectionFlags(f); return this; }
            @Override public Builder setSelectUndeterminedTextLanguage(boolean s) { super.setSelectUndeterminedTextLanguage(s); return this; }
            @Override public Builder setForceLowestBitrate(boolean f) { super.setForceLowestBitrate(f); return this; }
            @Override public Builder setForceHighestSupportedBitrate(boolean f) { super.setForceHighestSupportedBitrate(f); return this; }
            @Override public Builder addOverride(TrackSelectionOverride o) { super.addOverride(o); return this; }
            @Override public Builder setOverrideForType(TrackSelectionOverride o) { super.setOverrideForType(o); return this; }
            @Override public Builder clearOverride(TrackGroup g) { super.clearOverride(g); return this; }
            @Override public Builder clearOverridesOfType(int t) { super.clearOverridesOfType(t); return this; }
            @Override public Builder clearOverrides() { super.clearOverrides(); return this; }
            @Override public Builder setTrackTypeDisabled(int t, boolean d) { super.setTrackTypeDisabled(t, d); return this; }

            /**
             * Only these two of the selector's own flags have setters here. The other flags keep
             * their defaults unless they are copied from existing Parameters, whereas Media3's
             * builder can set each of them.
             */
            public Builder setExceedVideoConstraintsIfNecessary(boolean v) { exceedVideoConstraintsIfNecessary = v; return this; }
            public Builder setExceedRendererCapabilitiesIfNecessary(boolean v) { exceedRendererCapabilitiesIfNecessary = v; return this; }

            @Override
            public Parameters build() {
                return new Parameters(this);
            }
        }

        public final boolean exceedVideoConstraintsIfNecessary;
        public final boolean allowVideoMixedMimeTypeAdaptiveness;
        public final boolean allowVideoNonSeamlessAdaptiveness;
        public final boolean allowVideoMixedDecoderSupportAdaptiveness;
        public final boolean exceedAudioConstraintsIfNecessary;
        public final boolean allowAudioMixedMimeTypeAdaptiveness;
        public final boolean allowAudioMixedSampleRateAdaptiveness;
        public final boolean allowAudioMixedChannelCountAdaptiveness;
        public final boolean allowAudioMixedDecoderSupportAdaptiveness;
        public final boolean constrainAudioChannelCountToDeviceCapabilities;
        public final boolean exceedRendererCapabilitiesIfNecessary;
        public final boolean tunnelingEnabled;
        public final boolean allowMultipleAdaptiveSelections;
        private final SparseBooleanArray rendererDisabledFlags;

        private Parameters(Builder b) {
            super(b);
            exceedVideoConstraintsIfNecessary = b.exceedVideoConstraintsIfNecessary;
            allowVideoMixedMimeTypeAdaptiveness = b.allowVideoMixedMimeTypeAdaptiveness;
            allowVideoNonSeamlessAdaptiveness = b.allowVideoNonSeamlessAdaptiveness;
            allowVideoMixedDecoderSupportAdaptiveness = b.allowVideoMixedDecoderSupportAdaptiveness;
            exceedAudioConstraintsIfNecessary = b.exceedAudioConstraintsIfNecessary;
            allowAudioMixedMimeTypeAdaptiveness = b.allowAudioMixedMimeTypeAdaptiveness;
            allowAudioMixedSampleRateAdaptiveness = b.allowAudioMixedSampleRateAdaptiveness;
            allowAudioMixedChannelCountAdaptiveness = b.allowAudioMixedChannelCountAdaptiveness;
            allowAudioMixedDecoderSupportAdaptiveness = b.allowAudioMixedDecoderSupportAdaptiveness;
            constrainAudioChannelCountToDeviceCapabilities = b.constrainAudioChannelCountToDeviceCapabilities;
            exceedRendererCapabilitiesIfNecessary = b.exceedRendererCapabilitiesIfNecessary;
            tunnelingEnabled = b.tunnelingEnabled;
            allowMultipleAdaptiveSelections = b.allowMultipleAdaptiveSelections;
            rendererDisabledFlags = b.rendererDisabledFlags.clone();
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return rendererDisabledFlags.get(rendererIndex);
        }

        @Override
        public Builder buildUpon() {
            return new Builder(this);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Equality here compares seven of the selector's own flags plus the disabled
            // renderers. It leaves out the video decoder-support flag, the four audio
            // mixed-adaptiveness flags and the device channel-count flag, all of which Media3
            // compares.
            if (!super.equals(obj)) return false;
            Parameters o = (Parameters) obj;
            return exceedVideoConstraintsIfNecessary == o.exceedVideoConstraintsIfNecessary
                    && allowVideoMixedMimeTypeAdaptiveness == o.allowVideoMixedMimeTypeAdaptiveness
                    && allowVideoNonSeamlessAdaptiveness == o.allowVideoNonSeamlessAdaptiveness
                    && exceedAudioConstraintsIfNecessary == o.exceedAudioConstraintsIfNecessary
                    && exceedRendererCapabilitiesIfNecessary == o.exceedRendererCapabilitiesIfNecessary
                    && tunnelingEnabled == o.tunnelingEnabled
                    && allowMultipleAdaptiveSelections == o.allowMultipleAdaptiveSelections
                    && rendererDisabledFlags.toString().equals(o.rendererDisabledFlags.toString());
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + (exceedRendererCapabilitiesIfNecessary ? 1 : 0) + (tunnelingEnabled ? 2 : 0);
        }
    }

    private final Object lock = new Object();
    private final ExoTrackSelection.Factory trackSelectionFactory;
    private Parameters parameters;

    public DefaultTrackSelector(Context context) {
        this(context, new AdaptiveTrackSelection.Factory());
    }

    public DefaultTrackSelector(Context context, ExoTrackSelection.Factory trackSelectionFactory) {
        this(context, Parameters.getDefaults(context), trackSelectionFactory);
    }

    public DefaultTrackSelector(Context context, TrackSelectionParameters parameters) {
        this(context, parameters, new AdaptiveTrackSelection.Factory());
    }

    public DefaultTrackSelector(Context context, TrackSelectionParameters parameters, ExoTrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
        this.parameters = parameters instanceof Parameters ? (Parameters) parameters
                : Parameters.getDefaults(context).buildUpon().build();
        if (!(parameters instanceof Parameters)) setParametersInternal(parameters);
    }

    @Override
    public Parameters getParameters() {
        synchronized (lock) {
            return parameters;
        }
    }

    @Override
    public void setParameters(TrackSelectionParameters parameters) {
        if (parameters instanceof Parameters) {
            setParametersInternal((Parameters) parameters);
        } else {
            setParametersInternal(parameters);
        }
    }

    @Deprecated
    public void setParameters(Parameters.Builder parametersBuilder) {
        setParametersInternal(parametersBuilder.build());
    }

    private void setParametersInternal(TrackSelectionParameters common) {
        // Copies the common values onto a default-selector builder.
        Parameters.Builder builder = getParameters().buildUpon();
        // Only part of the common values is copied. Minimum frame rate and bitrate, preferred MIME
        // types, role flags, audio channel and bitrate limits, ignored text flags and the
        // undetermined-language choice keep the selector's current values. Media3 carries every
        // common field over.
        builder.setMaxVideoSize(common.maxVideoWidth, common.maxVideoHeight)
                .setMaxVideoFrameRate(common.maxVideoFrameRate).setMaxVideoBitrate(common.maxVideoBitrate)
                .setMinVideoSize(common.minVideoWidth, common.minVideoHeight)
                .setViewportSize(common.viewportWidth, common.viewportHeight, common.viewportOrientationMayChange)
                .setPreferredAudioLanguages(common.preferredAudioLanguages.toArray(new String[0]))
                .setPreferredTextLanguages(common.preferredTextLanguages.toArray(new String[0]))
                .setForceLowestBitrate(common.forceLowestBitrate)
                .setForceHighestSupportedBitrate(common.forceHighestSupportedBitrate)
                .clearOverrides();
        for (TrackSelectionOverride override : common.overrides.values()) builder.addOverride(override);
        for (int type = C.TRACK_TYPE_DEFAULT; type <= C.TRACK_TYPE_CAMERA_MOTION; type++) {
            builder.setTrackTypeDisabled(type, common.disabledTrackTypes.contains(type));
        }
        setParametersInternal(builder.build());
    }

    private void setParametersInternal(Parameters parameters) {
        boolean parametersChanged;
        synchronized (lock) {
            parametersChanged = !this.parameters.equals(parameters);
            this.parameters = parameters;
        }
        if (parametersChanged) invalidate();
    }

    @Override
    protected final Pair<RendererConfiguration[], ExoTrackSelection[]> selectTracks(
            MappedTrackInfo mappedTrackInfo, int[][][] rendererFormatSupports, int[] rendererMixedMimeTypeAdaptationSupports,
            MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) throws ExoPlaybackException {
        Parameters parameters = getParameters();
        int rendererCount = mappedTrackInfo.getRendererCount();
        ExoTrackSelection.Definition[] definitions =
                selectAllTracks(mappedTrackInfo, rendererFormatSupports, rendererMixedMimeTypeAdaptationSupports, parameters);
        applyTrackSelectionOverrides(mappedTrackInfo, parameters, definitions);
        for (int i = 0; i < rendererCount; i++) {
            int rendererType = mappedTrackInfo.getRendererType(i);
            if (parameters.getRendererDisabled(i) || parameters.disabledTrackTypes.contains(rendererType)) {
                definitions[i] = null;
            }
        }
        ExoTrackSelection[] rendererTrackSelections =
                trackSelectionFactory.createTrackSelections(definitions, getBandwidthMeter(), mediaPeriodId, timeline);
        if (rendererTrackSelections == null) rendererTrackSelections = new ExoTrackSelection[rendererCount];
        RendererConfiguration[] rendererConfigurations = new RendererConfiguration[rendererCount];
        for (int i = 0; i < rendererCount; i++) {
            int rendererType = mappedTrackInfo.getRendererType(i);
            boolean forceRendererDisabled = parameters.getRendererDisabled(i) || parameters.disabledTrackTypes.contains(rendererType);
            // The tunnelingEnabled flag is never read. Enabled renderers always get
            // RendererConfiguration.DEFAULT, whereas Media3 can give audio and video renderers a
            // tunneling configuration when that flag allows it.
            boolean rendererEnabled = !forceRendererDisabled
                    && (rendererType == C.TRACK_TYPE_NONE || rendererTrackSelections[i] != null);
            rendererConfigurations[i] = rendererEnabled ? RendererConfiguration.DEFAULT : null;
        }
        return Pair.create(rendererConfigurations, rendererTrackSelections);
    }

    /** Chooses, for every renderer, the tracks to play (at most one renderer per track type). */
    protected ExoTrackSelection.Definition[] selectAllTracks(MappedTrackInfo mappedTrackInfo, int[][][] rendererFormatSupports,
                                                             int[] rendererMixedMimeTypeAdaptationSupports, Parameters params)
            throws ExoPlaybackException {
        int rendererCount = mappedTrackInfo.getRendererCount();
        ExoTrackSelection.Definition[] definitions = new ExoTrackSelection.Definition[rendererCount];
        boolean videoSelected = false;
        boolean audioSelected = false;
        boolean textSelected = false;
        // For each type, the first renderer that yields a definition wins and later renderers of
        // that type are skipped. Media3 instead compares candidates from all renderers of a type
        // and keeps the best one.
        for (int i = 0; i < rendererCount; i++) {
            int type = mappedTrackInfo.getRendererType(i);
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
            if (type == C.TRACK_TYPE_VIDEO && !videoSelected) {
                definitions[i] = selectVideo(groups, rendererFormatSupports[i], params);
                videoSelected = definitions[i] != null;
            } else if (type == C.TRACK_TYPE_AUDIO && !audioSelected) {
                definitions[i] = selectAudio(groups, rendererFormatSupports[i], params);
                audioSelected = definitions[i] != null;
            } else if (type == C.TRACK_TYPE_TEXT && !textSelected) {
                definitions[i] = selectText(groups, rendererFormatSupports[i], params);
                textSelected = definitions[i] != null;
            }
        }
        return definitions;
    }

    private static boolean isSupported(int formatSupport, boolean allowExceedsCapabilities) {
        int support = RendererCapabilities.getFormatSupport(formatSupport);
        return support == C.FORMAT_HANDLED || (allowExceedsCapabilities && support == C.FORMAT_EXCEEDS_CAPABILITIES);
    }

    /**
     * Viewport size and minimum frame rate are not checked here, although the parameters carry
     * them; Media3 applies both when filtering video tracks.
     */
    private static boolean withinVideoConstraints(Format f, Parameters p) {
        return (f.width == Format.NO_VALUE || f.width <= p.maxVideoWidth)
                && (f.height == Format.NO_VALUE || f.height <= p.maxVideoHeight)
                && (f.frameRate == Format.NO_VALUE || f.frameRate <= p.maxVideoFrameRate)
                && (f.bitrate == Format.NO_VALUE || f.bitrate <= p.maxVideoBitrate)
                && (f.width == Format.NO_VALUE || f.width >= p.minVideoWidth)
                && (f.height == Format.NO_VALUE || f.height >= p.minVideoHeight)
                && (f.bitrate == Format.NO_VALUE || f.bitrate >= p.minVideoBitrate);
    }

    @Nullable
    private static ExoTrackSelection.Definition selectVideo(TrackGroupArray groups, int[][] supports, Parameters params) {
        ExoTrackSelection.Definition fallback = null;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            List<Integer> within = new ArrayList<>();
            int lowest = C.INDEX_UNSET;
            for (int t = 0; t < group.length; t++) {
                if (!isSupported(supports[g][t], params.exceedRendererCapabilitiesIfNecessary)) continue;
                Format f = group.getFormat(t);
                if (withinVideoConstraints(f, params)) within.add(t);
                if (lowest == C.INDEX_UNSET || f.bitrate < group.getFormat(lowest).bitrate) lowest = t;
            }
            // The first group with any in-constraint track is returned with all such tracks,
            // whatever their MIME types or seamlessness. Media3 ranks groups and restricts
            // adaptation through the allowVideo flags.
            if (!within.isEmpty()) {
                if (params.forceLowestBitrate || params.forceHighestSupportedBitrate) {
                    int chosen = within.get(0);
                    for (int t : within) {
                        int b = group.getFormat(t).bitrate;
                        int c = group.getFormat(chosen).bitrate;
                        if (params.forceLowestBitrate ? b < c : b > c) chosen = t;
                    }
                    return new ExoTrackSelection.Definition(group, chosen);
                }
                int[] tracks = new int[within.size()];
                for (int i = 0; i < tracks.length; i++) tracks[i] = within.get(i);
                return new ExoTrackSelection.Definition(group, tracks);
            }
            if (fallback == null && lowest != C.INDEX_UNSET && params.exceedVideoConstraintsIfNecessary) {
                fallback = new ExoTrackSelection.Definition(group, lowest);
            }
        }
        return fallback;
    }

    private static int languageScore(@Nullable String language, List<String> preferred) {
        if (language == null) return 0;
        for (int i = 0; i < preferred.size(); i++) {
            String p = preferred.get(i);
            if (language.equalsIgnoreCase(p)) return 2 * (preferred.size() - i) + 1;
            String base = language.split("-")[0];
            if (base.equalsIgnoreCase(p.split("-")[0])) return 2 * (preferred.size() - i);
        }
        return 0;
    }

    @Nullable
    private static ExoTrackSelection.Definition selectAudio(TrackGroupArray groups, int[][] supports, Parameters params) {
        TrackGroup bestGroup = null;
        int bestTrack = C.INDEX_UNSET;
        long bestScore = Long.MIN_VALUE;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                if (!isSupported(supports[g][t], params.exceedRendererCapabilitiesIfNecessary)) continue;
                Format f = group.getFormat(t);
                boolean within = (f.channelCount == Format.NO_VALUE || f.channelCount <= params.maxAudioChannelCount)
                        && (f.bitrate == Format.NO_VALUE || f.bitrate <= params.maxAudioBitrate);
                if (!within && !params.exceedAudioConstraintsIfNecessary) continue;
                // Only a single audio track is ever chosen, with no adaptive set. Preferred audio
                // MIME types, role flags and the device channel-count flag are not consulted here,
                // unlike in Media3.
                long score = (within ? 1L << 40 : 0)
                        + ((long) languageScore(f.language, params.preferredAudioLanguages) << 32)
                        + ((f.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0 ? 1L << 31 : 0)
                        + (params.forceLowestBitrate ? -Math.max(0, f.bitrate) : Math.max(0, f.bitrate));
                if (score > bestScore) {
                    bestScore = score;
                    bestGroup = group;
                    bestTrack = t;
                }
            }
        }
        return bestGroup == null ? null : new ExoTrackSelection.Definition(bestGroup, bestTrack);
    }

    @Nullable
    private static ExoTrackSelection.Definition selectText(TrackGroupArray groups, int[][] supports, Parameters params) {
        TrackGroup bestGroup = null;
        int bestTrack = C.INDEX_UNSET;
        // Text is picked only by language and the forced and default flags. Preferred text role
        // flags, the undetermined-language setting and matching the selected audio language play
        // no part here, as they do in Media3.
        int bestScore = 0;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                if (!isSupported(supports[g][t], params.exceedRendererCapabilitiesIfNecessary)) continue;
                Format f = group.getFormat(t);
                int flags = f.selectionFlags & ~params.ignoredTextSelectionFlags;
                int score = languageScore(f.language, params.preferredTextLanguages) * 4
                        + ((flags & C.SELECTION_FLAG_FORCED) != 0 ? 2 : 0)
                        + ((flags & C.SELECTION_FLAG_DEFAULT) != 0 ? 1 : 0);
                if (score > bestScore) {
                    bestScore = score;
                    bestGroup = group;
                    bestTrack = t;
                }
            }
        }
        return bestGroup == null ? null : new ExoTrackSelection.Definition(bestGroup, bestTrack);
    }

    /** Replaces the definitions of every type that has overrides with the overridden group and tracks. */
    private static void applyTrackSelectionOverrides(MappedTrackInfo mappedTrackInfo, TrackSelectionParameters params,
                                                     @Nullable ExoTrackSelection.Definition[] outDefinitions) {
        int rendererCount = mappedTrackInfo.getRendererCount();
        java.util.HashMap<Integer, TrackSelectionOverride> overridesByType = new java.util.HashMap<>();
        // Overrides are collected only from groups mapped to renderers, whereas Media3 also reads
        // them from unmapped track groups.
        for (int i = 0; i < rendererCount; i++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
            for (int g = 0; g < groups.length; g++) {
                TrackSelectionOverride override = params.overrides.get(groups.get(g));
                if (override == null) continue;
                TrackSelectionOverride existing = overridesByType.get(override.getType());
                if (existing == null || (existing.trackIndices.isEmpty() && !override.trackIndices.isEmpty())) {
                    overridesByType.put(override.getType(), override);
                }
            }
        }
        for (TrackSelectionOverride override : overridesByType.values()) {
            for (int i = 0; i < rendererCount; i++) {
                if (mappedTrackInfo.getRendererType(i) != override.getType()) continue;
                TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
                boolean rendererHasGroup = groups.indexOf(override.mediaTrackGroup) != C.INDEX_UNSET;
                if (rendererHasGroup && !override.trackIndices.isEmpty()) {
                    int[] tracks = new int[override.trackIndices.size()];
                    for (int t = 0; t < tracks.length; t++) tracks[t] = override.trackIndices.get(t);
                    outDefinitions[i] = new ExoTrackSelection.Definition(override.mediaTrackGroup, tracks);
                } else {
                    outDefinitions[i] = null;
                }
            }
        }
    }
}
