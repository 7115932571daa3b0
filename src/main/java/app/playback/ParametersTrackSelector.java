/*
 * Extends DefaultTrackSelector so that each pass first runs trackFilter on every mapped track
 * group; if all groups pass, the default selection is returned as is. Otherwise overrides are
 * built in a per-renderer array in three stages. The stages pick an audio track by the audio
 * intent's id, then a video track for the fixed video intent's quality, then run a second default
 * pass with other-codec video tracks marked unsupported. After each stage, slots still null are
 * filled from the base selection. A PlayerException from the helpers surfaces as an unexpected
 * ExoPlaybackException.
 */
package app.playback;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import util.SharedHelpers;
import app.format.FormatFilter;
import app.tls.AmfIo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Track selector that applies the audio intent, the fixed video choice and the
 * video codec filter on top of the default selection.
 */
public final class ParametersTrackSelector extends DefaultTrackSelector {
    /**
     * Called with each TrackGroup and must return a Boolean; it is invoked whenever any mapped
     * renderer has at least one group.
     */
    public Function1 trackFilter;
    /**
     * Optional; when null, the codec restriction and the format reporting are both skipped.
     */
    public FormatFilter formatListener;
    /**
     * Both volatile intents are read once into locals in selectInto, so one selection pass works
     * on a single snapshot even if a setter runs meanwhile.
     */
    public volatile YlAudioIntent audioIntent;
    public volatile FixedVideoIntent fixedVideo;

    public final void setAudioIntent(YlAudioIntent audioIntent) {
        // An equal intent is ignored; only a change stores it and calls invalidate().
        if (Intrinsics.areEqual(this.audioIntent, audioIntent)) {
            return;
        }
        this.audioIntent = audioIntent;
        invalidate();
    }

    @Override
    protected final ExoTrackSelection.Definition[] selectAllTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int[][][] rendererFormatsSupport, int[] rendererMixedMimeTypeAdaptationSupport, DefaultTrackSelector.Parameters params) throws ExoPlaybackException {
        // One slot per renderer, all null at the start; selectInto fills the array in place.
        ExoTrackSelection.Definition[] outRendererOverrides = new ExoTrackSelection.Definition[mappedTrackInfo.getRendererCount()];
        selectInto(outRendererOverrides, mappedTrackInfo, rendererFormatsSupport, rendererMixedMimeTypeAdaptationSupport, params);
        return outRendererOverrides;
    }

    /** Fills the unset entries of outRendererOverrides from one pass of the default selection. */
    private static void fillUnset(ExoTrackSelection.Definition[] outRendererOverrides, ExoTrackSelection.Definition[] selected) {
        // Only null slots are filled, so overrides set earlier take precedence over the base
        // result.
        for (int i = 0; i < outRendererOverrides.length && i < selected.length; i++) {
            if (outRendererOverrides[i] == null) {
                outRendererOverrides[i] = selected[i];
            }
        }
    }

    /**
     * Entries already set on entry are kept by the base passes. The audio stage clears audio
     * slots, and the video and codec stages clear video slots.
     */
    public final void selectInto(ExoTrackSelection.Definition[] outRendererOverrides, MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int[][][] rendererFormatsSupport, int[] rendererMixedMimeTypeAdaptationSupport, DefaultTrackSelector.Parameters params) throws ExoPlaybackException {
        // Renderer index recorded for groups that no renderer maps
        Integer unmappedRenderer = -1;
        // Gathers the groups of every mapped renderer; unmapped groups are not passed to
        // trackFilter.
        IntRange rendererRange = RangesKt.until(0, mappedTrackInfo.getRendererCount());
        ArrayList allGroups = new ArrayList();
        Iterator iterator = rendererRange.iterator();
        while (((IntProgressionIterator) iterator).hasNext()) {
            int i = ((IntProgressionIterator) iterator).nextInt();
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            IntRange groupRange = RangesKt.until(0, trackGroups.length);
            ArrayList rendererGroups = new ArrayList(CollectionsKt.collectionSizeOrDefault(groupRange, 10));
            Iterator groupIterator = groupRange.iterator();
            while (((IntProgressionIterator) groupIterator).hasNext()) {
                rendererGroups.add(trackGroups.get(((IntProgressionIterator) groupIterator).nextInt()));
            }
            CollectionsKt.addAll(allGroups, rendererGroups);
        }
        // With no mapped groups at all, the filter check is skipped and the custom path runs.
        if (!allGroups.isEmpty()) {
            Function1 listener = this.trackFilter;
            boolean allAccepted = true;
            for (Object group : allGroups) {
                // Stops at the first rejected group.
                if (!(Boolean) listener.invoke(group)) {
                    allAccepted = false;
                    break;
                }
            }
            // Every group passes the filter: the default selection is used unchanged
            if (allAccepted) {
                fillUnset(outRendererOverrides, super.selectAllTracks(mappedTrackInfo, rendererFormatsSupport, rendererMixedMimeTypeAdaptationSupport, params));
                return;
            }
        }
        // A null audio intent skips the audio stage entirely.
        YlAudioIntent audioIntent = this.audioIntent;
        if (audioIntent != null) {
            try {
                ArrayList candidates = new ArrayList();
                ArrayList candidateRenderers = new ArrayList();
                int rendererCount = mappedTrackInfo.getRendererCount();
                // Builds two parallel lists over the audio renderers. candidates holds each group
                // with the indices of its tracks whose support bits (mask 7) equal 4, the handled
                // level. candidateRenderers holds the renderer index at the same position.
                for (int i = 0; i < rendererCount; i++) {
                    if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        int groupCount = trackGroups.length;
                        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                            TrackGroup trackGroup = trackGroups.get(groupIndex);
                            IntRange trackRange = RangesKt.until(0, trackGroup.length);
                            ArrayList supportedTracks = new ArrayList();
                            Iterator trackIterator = trackRange.iterator();
                            while (((IntProgressionIterator) trackIterator).hasNext()) {
                                Object track = ((IntProgressionIterator) trackIterator).next();
                                int trackIndex = ((Number) track).intValue();
                                if ((rendererFormatsSupport[i][groupIndex][trackIndex] & 7) == 4) {
                                    supportedTracks.add(track);
                                }
                            }
                            candidates.add(new Pair(trackGroup, supportedTracks));
                            candidateRenderers.add(Integer.valueOf(i));
                        }
                    }
                }
                TrackGroupArray unmappedGroups = mappedTrackInfo.getUnmappedTrackGroups();
                int unmappedCount = unmappedGroups.length;
                for (int i = 0; i < unmappedCount; i++) {
                    if (unmappedGroups.get(i).type == C.TRACK_TYPE_AUDIO) {
                        TrackGroup trackGroup = unmappedGroups.get(i);
                        // Unmapped audio groups are offered too, with no supported tracks and
                        // renderer -1.
                        candidates.add(new Pair(trackGroup, EmptyList.INSTANCE));
                        candidateRenderers.add(unmappedRenderer);
                    }
                }
                List filteredCandidates = SharedHelpers.buildFormatList(candidates, audioIntent.dash);
                // A PlayerException from either helper is caught below.
                AudioCandidate trackCandidate = SharedHelpers.findById(audioIntent.id, filteredCandidates);
                int length = outRendererOverrides.length;
                // Existing overrides of every audio renderer are dropped, so only the
                // chosen group's renderer gets one.
                for (int i = 0; i < length; i++) {
                    if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                        outRendererOverrides[i] = null;
                    }
                }
                // The position of the match in filteredCandidates is used to read
                // candidateRenderers, so this lookup holds only while the two lists line up entry
                // for entry.
                int rendererIndex = ((Number) candidateRenderers.get(filteredCandidates.indexOf(trackCandidate))).intValue();
                TrackGroup trackGroup = trackCandidate.group;
                int[] iArr = {trackCandidate.bestIndex()};
                // The override pins a single track, the candidate's bestIndex.
                outRendererOverrides[rendererIndex] = new ExoTrackSelection.Definition(trackGroup, iArr);
            } catch (PlayerException e) {
                // Picker failures leave this method as an unexpected ExoPlaybackException, the type it declares.
                throw ExoPlaybackException.createForUnexpected(e, PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK);
            }
        }
        // A null fixed video intent skips the video stage and leaves no renderer pinned.
        FixedVideoIntent fixedVideoIntent = this.fixedVideo;
        Integer fixedVideoRenderer;
        if (fixedVideoIntent != null) {
            try {
                // videoOptions pairs a renderer index with one VideoCandidate per track of each
                // video group, with mapped renderers listed before unmapped groups.
                ArrayList videoOptions = new ArrayList();
                int rendererCount = mappedTrackInfo.getRendererCount();
                for (int i = 0; i < rendererCount; i++) {
                    if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        int groupCount = trackGroups.length;
                        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                            TrackGroup trackGroup = trackGroups.get(groupIndex);
                            int trackCount = trackGroup.length;
                            for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                                Integer rendererIndex = i;
                                String trackId = trackGroup.getFormat(trackIndex).id;
                                if (trackId == null) {
                                    // Tracks without an id get one from their position; for
                                    // example, group 1, track 2 becomes "video-1-2".
                                    trackId = "video-" + groupIndex + "-" + trackIndex;
                                }
                                // Support level of this track, taken from the low bits of the
                                // renderer's capability flags.
                                int support = rendererFormatsSupport[i][groupIndex][trackIndex] & RendererCapabilities.FORMAT_SUPPORT_MASK;
                                // The flag is true only when the masked support equals
                                // FORMAT_HANDLED.
                                VideoCandidate option = new VideoCandidate(trackId, trackGroup, trackIndex, support == C.FORMAT_HANDLED);
                                videoOptions.add(new Pair(rendererIndex, option));
                            }
                        }
                    }
                }
                TrackGroupArray unmappedGroups = mappedTrackInfo.getUnmappedTrackGroups();
                int unmappedCount = unmappedGroups.length;
                for (int i = 0; i < unmappedCount; i++) {
                    TrackGroup trackGroup = unmappedGroups.get(i);
                    if (trackGroup.type == C.TRACK_TYPE_VIDEO) {
                        int trackCount = trackGroup.length;
                        for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                            String trackId = trackGroup.getFormat(trackIndex).id;
                            if (trackId == null) {
                                // Unmapped tracks are named by track index alone, for example
                                // "unmapped-0", and are always flagged as not handled.
                                trackId = "unmapped-" + trackIndex;
                            }
                            VideoCandidate option = new VideoCandidate(trackId, trackGroup, trackIndex, false);
                            videoOptions.add(new Pair(unmappedRenderer, option));
                        }
                    }
                }
                // Candidates are passed in the same order as videoOptions.
                VideoQuality videoQuality = fixedVideoIntent.quality;
                ArrayList options = new ArrayList(CollectionsKt.collectionSizeOrDefault(videoOptions, 10));
                for (Object entry : videoOptions) {
                    options.add((VideoCandidate) ((Pair) entry).getSecond());
                }
                // A null result leaves every video slot as it was, and no renderer is pinned.
                VideoCandidate selectedOption = AmfIo.selectTrackForQuality(videoQuality, options, fixedVideoIntent.constraints, fixedVideoIntent.envelope);
                if (selectedOption != null) {
                    int length = outRendererOverrides.length;
                    for (int renderer = 0; renderer < length; renderer++) {
                        if (mappedTrackInfo.getRendererType(renderer) == C.TRACK_TYPE_VIDEO) {
                            // Existing overrides of all video renderers are dropped before the
                            // chosen one is written.
                            outRendererOverrides[renderer] = null;
                        }
                    }
                    Object match = null;
                    boolean found = false;
                    for (Object entry : videoOptions) {
                        // Matches by identity, and exactly one pair must hold the chosen option. A
                        // duplicate throws IllegalArgumentException and a miss throws
                        // NoSuchElementException; the PlayerException handler catches neither.
                        if (((Pair) entry).getSecond() == selectedOption) {
                            if (found) {
                                throw new IllegalArgumentException("Collection contains more than one matching element.");
                            }
                            match = entry;
                            found = true;
                        }
                    }
                    if (!found) {
                        throw new NoSuchElementException("Collection contains no element matching the predicate.");
                    }
                    int matchedRenderer = ((Number) ((Pair) match).getFirst()).intValue();
                    TrackGroup selectedGroup = selectedOption.group;
                    int[] selectedTracks = {selectedOption.index};
                    outRendererOverrides[matchedRenderer] = new ExoTrackSelection.Definition(selectedGroup, selectedTracks);
                    // Remembered so that the codec restriction below keeps this override instead
                    // of clearing it.
                    fixedVideoRenderer = matchedRenderer;
                } else {
                    fixedVideoRenderer = null;
                }
            } catch (PlayerException e) {
                throw ExoPlaybackException.createForUnexpected(e, PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK);
            }
        } else {
            fixedVideoRenderer = null;
        }
        // First base pass: it fills the renderers that still have no override.
        fillUnset(outRendererOverrides, super.selectAllTracks(mappedTrackInfo, rendererFormatsSupport, rendererMixedMimeTypeAdaptationSupport, params));
        // Everything below runs only when a FormatFilter is set.
        FormatFilter listener = this.formatListener;
        if (listener != null) {
            try {
                // videoRenderers holds every override index whose renderer type is video, in
                // ascending order.
                IntRange overrideRange = new IntRange(0, outRendererOverrides.length - 1);
                ArrayList videoRenderers = new ArrayList();
                Iterator rangeIterator = overrideRange.iterator();
                while (((IntProgressionIterator) rangeIterator).hasNext()) {
                    Object next = ((IntProgressionIterator) rangeIterator).next();
                    if (mappedTrackInfo.getRendererType(((Number) next).intValue()) == C.TRACK_TYPE_VIDEO) {
                        videoRenderers.add(next);
                    }
                }
                // With no requested mime type, the first video renderer with an override reports
                // the format of its first track, before any track is marked. tracks[0] assumes
                // the override lists at least one track.
                if (listener.mimeType == null) {
                    ExoTrackSelection.Definition firstSelection = null;
                    for (Object rendererIndex : videoRenderers) {
                        firstSelection = outRendererOverrides[((Number) rendererIndex).intValue()];
                        if (firstSelection != null) {
                            break;
                        }
                    }
                    if (firstSelection != null) {
                        TrackGroup firstGroup = firstSelection.group;
                        Format format = firstGroup.getFormat(firstSelection.tracks[0]);
                        listener.onFormat(format);
                    }
                }
                int rendererCount = mappedTrackInfo.getRendererCount();
                // Deep copy of the support table: each inner row is cloned, so the caller's
                // rendererFormatsSupport stays untouched and only the copy's video entries are
                // rewritten.
                int[][][] restrictedSupport = new int[rendererCount][][];
                for (int renderer = 0; renderer < rendererCount; renderer++) {
                    // Each renderer's rows are sized by its mapped group count.
                    int groupCount = mappedTrackInfo.getTrackGroups(renderer).length;
                    int[][] groupSupport = new int[groupCount][];
                    for (int group = 0; group < groupCount; group++) {
                        groupSupport[group] = rendererFormatsSupport[renderer][group].clone();
                    }
                    restrictedSupport[renderer] = groupSupport;
                }
                boolean restricted = false;
                // Only video renderers are rewritten; the support of every other renderer stays as
                // copied.
                for (Object rendererIndex : videoRenderers) {
                    int renderer = ((Number) rendererIndex).intValue();
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(renderer);
                    int groupCount = trackGroups.length;
                    for (int group = 0; group < groupCount; group++) {
                        int trackCount = trackGroups.get(group).length;
                        for (int track = 0; track < trackCount; track++) {
                            Format format = trackGroups.get(group).getFormat(track);
                            // Tracks whose codec differs from the requested one are reported as unsupported
                            markUnsupported: {
                                // Each break keeps the track's support as it was: for an unknown
                                // codec, for no requested mime type, or for equal mime types. A
                                // PlayerException from getCodecMimeType falls through to the
                                // marking line, just like a mismatch.
                                try {
                                    String mimeType = FormatFilter.getCodecMimeType(format);
                                    if (mimeType == null) {
                                        break markUnsupported;
                                    }
                                    if (listener.mimeType == null) {
                                        break markUnsupported;
                                    }
                                    if (Intrinsics.areEqual(listener.mimeType, mimeType)) {
                                        break markUnsupported;
                                    }
                                } catch (PlayerException ignored) {
                                }
                                // Reports the track as an unsupported subtype with adaptive and
                                // tunneling support turned off.
                                restrictedSupport[renderer][group][track] = RendererCapabilities.create(C.FORMAT_UNSUPPORTED_SUBTYPE, RendererCapabilities.ADAPTIVE_NOT_SUPPORTED, RendererCapabilities.TUNNELING_NOT_SUPPORTED);
                            }
                            // Set for every visited video track, marked or not, so restricted is
                            // true whenever a video renderer has at least one track.
                            restricted = true;
                        }
                    }
                    // Every video override except the pinned one is cleared so that the second
                    // pass reselects it under the restriction. The pinned override is kept and its
                    // formats are reported now. The final loop reports them again, because that
                    // slot stays set.
                    if (fixedVideoRenderer == null || renderer != fixedVideoRenderer.intValue()) {
                        outRendererOverrides[renderer] = null;
                    } else {
                        ExoTrackSelection.Definition fixedSelection = outRendererOverrides[renderer];
                        if (fixedSelection != null) {
                            for (int track : fixedSelection.tracks) {
                                Format selectedFormat = fixedSelection.group.getFormat(track);
                                listener.onFormat(selectedFormat);
                            }
                        }
                    }
                }
                // The second pass uses parameters built from params with
                // exceedRendererCapabilitiesIfNecessary set to false, together with the restricted
                // support table.
                DefaultTrackSelector.Parameters.Builder parametersBuilder = params.buildUpon();
                parametersBuilder.setExceedRendererCapabilitiesIfNecessary(false);
                // Only the cleared video slots are still null here, so this pass decides just
                // those. The pinned override and the first-pass non-video choices stay.
                fillUnset(outRendererOverrides, super.selectAllTracks(mappedTrackInfo, restrictedSupport, rendererMixedMimeTypeAdaptationSupport, parametersBuilder.build()));
                // If every video slot is still null after the second pass, for instance because
                // all tracks were marked unsupported, selection fails.
                if (restricted) {
                    boolean anySelected = false;
                    for (Object rendererIndex : videoRenderers) {
                        if (outRendererOverrides[((Number) rendererIndex).intValue()] != null) {
                            anySelected = true;
                            break;
                        }
                    }
                    // Video tracks exist but none was selected under the restriction, so this
                    // fails with ErrorKind.DECODER_UNSUPPORTED, rethrown with code 1004.
                    if (!anySelected) {
                        throw new PlayerException(ErrorKind.DECODER_UNSUPPORTED, null);
                    }
                }
                // Reports each format of every selected video override to the listener.
                for (Object rendererIndex : videoRenderers) {
                    ExoTrackSelection.Definition selection = outRendererOverrides[((Number) rendererIndex).intValue()];
                    if (selection != null) {
                        for (int track : selection.tracks) {
                            Format selectedFormat = selection.group.getFormat(track);
                            listener.onFormat(selectedFormat);
                        }
                    }
                }
            } catch (PlayerException e) {
                // Covers the DECODER_UNSUPPORTED failure above as well as helper failures.
                throw ExoPlaybackException.createForUnexpected(e, PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK);
            }
        }
    }

    public ParametersTrackSelector(Context context) {
        // Base selector built from the context with its default parameters.
        super(context);
    }

    /** Runs the selection again (the codec lock's listener, hooks.Relay kind 2). */
    public final void reselect() {
        invalidate();
    }
}
