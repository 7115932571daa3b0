package app.playback;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import app.audio.AudioTrackPicker;
import app.format.FormatFilter;
import app.tls.AmfIo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Track selector that applies the audio intent, the fixed video choice and the
 * video codec filter on top of the default selection.
 */
public final class ParametersTrackSelector extends d0.p_2 {
    public M2.l_2 trackFilter;
    public FormatFilter formatListener;
    /**
     * Both volatile intents are read once into locals in m, so one selection pass works on a
     * single snapshot even if a setter runs meanwhile.
     */
    public volatile AudioIntent parameters;
    public volatile FixedVideoIntent fixedVideo;

    public final void setParameters(AudioIntent audioIntent) {
        // An equal intent is ignored; only a change stores it and calls a(null).
        if (Intrinsics.areEqual(this.parameters, audioIntent)) {
            return;
        }
        this.parameters = audioIntent;
        a(null);
    }

    /**
     * Selection in up to three steps on top of the base pass: the audio intent, the fixed video
     * choice, then a second pass restricted to the requested video codec. If every group passes
     * trackFilter, only the base pass runs.
     */
    @Override
    public final void m(d0.q_2[] outRendererOverrides, d0.t_2 mappedTrackInfo, int[][][] rendererFormatsSupport, int[] rendererMixedMimeTypeAdaptationSupport, d0.k_2 params) throws M.k_2 {
        // Renderer index recorded for groups that no renderer maps
        Integer unmappedRenderer = -1;
        // Groups of all renderers are gathered, in renderer order, into one list for the filter
        // check.
        T2.a_2 rendererRange = F.l_2.W(0, mappedTrackInfo.a);
        ArrayList allGroups = new ArrayList();
        Iterator iterator = rendererRange.iterator();
        while (((T2.b_2) iterator).m) {
            int i = ((T2.b_2) iterator).nextInt();
            a0.A0_2 trackGroups = mappedTrackInfo.c[i];
            T2.a_2 groupRange = F.l_2.W(0, trackGroups.a);
            ArrayList rendererGroups = new ArrayList(z2.j_2.t0(groupRange));
            Iterator iterator2 = groupRange.iterator();
            while (((T2.b_2) iterator2).m) {
                rendererGroups.add(trackGroups.a(((T2.b_2) iterator2).nextInt()));
            }
            z2.n_2.u0(rendererGroups, allGroups);
        }
        // With no groups at all, the filter check is skipped and the custom path below runs.
        if (!allGroups.isEmpty()) {
            M2.l_2 listener = this.trackFilter;
            boolean allAccepted = true;
            for (Object group : allGroups) {
                if (!(Boolean) listener.b(group)) {
                    allAccepted = false;
                    break;
                }
            }
            // Every group passes the filter: the default selection is used unchanged
            if (allAccepted) {
                super.m(outRendererOverrides, mappedTrackInfo, rendererFormatsSupport, rendererMixedMimeTypeAdaptationSupport, params);
                return;
            }
        }
        AudioIntent audioIntent = this.parameters;
        if (audioIntent != null) {
            try {
                ArrayList candidates = new ArrayList();
                ArrayList candidateRenderers = new ArrayList();
                int rendererCount = mappedTrackInfo.a;
                for (int i = 0; i < rendererCount; i++) {
                    if (mappedTrackInfo.b[i] == 1) {
                        a0.A0_2 trackGroups = mappedTrackInfo.c[i];
                        int groupCount = trackGroups.a;
                        for (int i1 = 0; i1 < groupCount; i1++) {
                            E.b0_2 trackGroup = trackGroups.a(i1);
                            T2.a_2 trackRange = F.l_2.W(0, trackGroup.a_3);
                            ArrayList supportedTracks = new ArrayList();
                            Iterator trackIterator = trackRange.iterator();
                            while (((T2.b_2) trackIterator).m) {
                                Object track = ((T2.b_2) trackIterator).next();
                                int trackIndex = ((Number) track).intValue();
                                // Only tracks whose low three support bits equal 4 become
                                // candidates. A group with none still enters, with an empty list.
                                if ((rendererFormatsSupport[i][i1][trackIndex] & 7) == 4) {
                                    supportedTracks.add(track);
                                }
                            }
                            candidates.add(new y2.b_2(trackGroup, supportedTracks));
                            // candidates and candidateRenderers are parallel lists: position k in
                            // one names the renderer of position k in the other.
                            candidateRenderers.add(Integer.valueOf(i));
                        }
                    }
                }
                a0.A0_2 unmappedGroups = mappedTrackInfo.f;
                int unmappedCount = unmappedGroups.a;
                for (int i = 0; i < unmappedCount; i++) {
                    if (unmappedGroups.a(i).c == 1) {
                        E.b0_2 trackGroup = unmappedGroups.a(i);
                        candidates.add(new y2.b_2(trackGroup, z2.p_2.k_3));
                        // Unmapped audio groups enter with no tracks and renderer -1.
                        candidateRenderers.add(unmappedRenderer);
                    }
                }
                ArrayList filteredCandidates = AudioTrackPicker.filterCandidates(candidates, audioIntent.preferences);
                TrackCandidate trackCandidate = AudioTrackPicker.pickTrack(audioIntent.id, filteredCandidates);
                int length = outRendererOverrides.length;
                // Existing overrides of every renderer with b entry 1 are dropped, so only the
                // chosen group's renderer gets one.
                for (int i = 0; i < length; i++) {
                    if (mappedTrackInfo.b[i] == 1) {
                        outRendererOverrides[i] = null;
                    }
                }
                // The position in filteredCandidates indexes candidateRenderers, so
                // filterCandidates must keep the order and length of candidates.
                int rendererIndex = ((Number) candidateRenderers.get(filteredCandidates.indexOf(trackCandidate))).intValue();
                E.b0_2 trackGroup = trackCandidate.group;
                int[] iArr = {trackCandidate.bestIndex()};
                outRendererOverrides[rendererIndex] = new d0.q_2(0, trackGroup, iArr);
            } catch (AudioDecodeException e) {
                // Picker failures leave m as M.k_2 with code 1004, the type m declares.
                throw M.k_2.b(e, 1004);
            }
        }
        FixedVideoIntent fixedVideoIntent = this.fixedVideo;
        Integer fixedVideoRenderer;
        if (fixedVideoIntent != null) {
            try {
                ArrayList videoOptions = new ArrayList();
                int rendererCount = mappedTrackInfo.a;
                for (int i = 0; i < rendererCount; i++) {
                    if (mappedTrackInfo.b[i] == 2) {
                        a0.A0_2 trackGroups = mappedTrackInfo.c[i];
                        int groupCount = trackGroups.a;
                        for (int i1 = 0; i1 < groupCount; i1++) {
                            E.b0_2 trackGroup = trackGroups.a(i1);
                            int trackCount = trackGroup.a_3;
                            for (int i2 = 0; i2 < trackCount; i2++) {
                                Integer rendererIndex = i;
                                String trackId = trackGroup.d[i2].a_3;
                                if (trackId == null) {
                                    // The fallback id is built from group and track index; for
                                    // example, group 1, track 2 gives "video-1-2".
                                    trackId = "video-" + i1 + "-" + i2;
                                }
                                int support = rendererFormatsSupport[i][i1][i2] & 7;
                                // An option counts as supported only when its low three support
                                // bits equal 4. Unmapped options never do.
                                VideoTrackOption option = new VideoTrackOption(trackId, trackGroup, i2, support == 4);
                                videoOptions.add(new y2.b_2(rendererIndex, option));
                            }
                        }
                    }
                }
                a0.A0_2 unmappedGroups = mappedTrackInfo.f;
                int unmappedCount = unmappedGroups.a;
                for (int i = 0; i < unmappedCount; i++) {
                    E.b0_2 trackGroup = unmappedGroups.a(i);
                    if (trackGroup.c == 2) {
                        int trackCount = trackGroup.a_3;
                        for (int i1 = 0; i1 < trackCount; i1++) {
                            String trackId = trackGroup.d[i1].a_3;
                            if (trackId == null) {
                                trackId = "unmapped-" + i1;
                            }
                            VideoTrackOption option = new VideoTrackOption(trackId, trackGroup, i1, false);
                            videoOptions.add(new y2.b_2(unmappedRenderer, option));
                        }
                    }
                }
                VideoQuality videoQuality = fixedVideoIntent.quality;
                // Options keep the order and the instances of videoOptions, so the match below can
                // compare by identity.
                ArrayList arrayList3 = new ArrayList(z2.j_2.t0(videoOptions));
                for (Object entry : videoOptions) {
                    arrayList3.add((VideoTrackOption) ((y2.b_2) entry).l);
                }
                VideoTrackOption selectedOption = AmfIo.selectTrackForQuality(videoQuality, arrayList3, fixedVideoIntent.constraints, fixedVideoIntent.envelope);
                if (selectedOption != null) {
                    int length = outRendererOverrides.length;
                    for (int i4 = 0; i4 < length; i4++) {
                        if (mappedTrackInfo.b[i4] == 2) {
                            outRendererOverrides[i4] = null;
                        }
                    }
                    Object match = null;
                    boolean found = false;
                    // selectTrackForQuality must return one of the listed instances; zero or
                    // several identity matches throw.
                    for (Object entry : videoOptions) {
                        if (((y2.b_2) entry).l == selectedOption) {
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
                    int intValue = ((Number) ((y2.b_2) match).k).intValue();
                    E.b0_2 trackGroup2 = selectedOption.group;
                    int[] iArr3 = {selectedOption.trackIndex};
                    outRendererOverrides[intValue] = new d0.q_2(0, trackGroup2, iArr3);
                    // The renderer is remembered so the codec restriction below keeps this
                    // override instead of clearing it.
                    fixedVideoRenderer = intValue;
                } else {
                    fixedVideoRenderer = null;
                }
            } catch (AudioDecodeException e2) {
                throw M.k_2.b(e2, 1004);
            }
        } else {
            fixedVideoRenderer = null;
        }
        // The first pass is the base selection, run with the audio and fixed video overrides set
        // above.
        super.m(outRendererOverrides, mappedTrackInfo, rendererFormatsSupport, rendererMixedMimeTypeAdaptationSupport, params);
        FormatFilter listener = this.formatListener;
        if (listener != null) {
            try {
                // videoRenderers holds every override index whose b entry is 2, in ascending
                // order.
                T2.a_2 overrideRange = new T2.c_2(0, outRendererOverrides.length - 1, 1);
                ArrayList videoRenderers = new ArrayList();
                Iterator rangeIterator = overrideRange.iterator();
                while (((T2.b_2) rangeIterator).m) {
                    Object next = ((T2.b_2) rangeIterator).next();
                    if (mappedTrackInfo.b[((Number) next).intValue()] == 2) {
                        videoRenderers.add(next);
                    }
                }
                // With no requested mime type, the first video renderer with an override reports
                // the format of its first track, before any track is marked. b[0] assumes the
                // override lists at least one track.
                if (listener.mimeType == null) {
                    d0.q_2 firstSelection = null;
                    for (Object rendererIndex : videoRenderers) {
                        firstSelection = outRendererOverrides[((Number) rendererIndex).intValue()];
                        if (firstSelection != null) {
                            break;
                        }
                    }
                    if (firstSelection != null) {
                        E.b0_2 trackGroup3 = firstSelection.a;
                        E.v_2 format = trackGroup3.d[firstSelection.b[0]];
                        listener.onFormat(format);
                    }
                }
                int rendererCount = mappedTrackInfo.a;
                // This is a per-group copy of the support table, so marking tracks unsupported
                // leaves the caller's rendererFormatsSupport untouched.
                int[][][] iArr4 = new int[rendererCount][][];
                for (int i7 = 0; i7 < rendererCount; i7++) {
                    int length3 = mappedTrackInfo.c[i7].a;
                    int[][] iArr5 = new int[length3][];
                    for (int i8 = 0; i8 < length3; i8++) {
                        iArr5[i8] = rendererFormatsSupport[i7][i8].clone();
                    }
                    iArr4[i7] = iArr5;
                }
                boolean restricted = false;
                for (Object rendererIndex : videoRenderers) {
                    int iIntValue = ((Number) rendererIndex).intValue();
                    a0.A0_2 trackGroups3 = mappedTrackInfo.c[iIntValue];
                    int i9 = trackGroups3.a;
                    for (int i10 = 0; i10 < i9; i10++) {
                        int length4 = trackGroups3.a(i10).a_3;
                        for (int i11 = 0; i11 < length4; i11++) {
                            E.v_2 format = trackGroups3.a(i10).d[i11];
                            // Tracks whose codec differs from the requested one are reported as unsupported
                            markUnsupported: {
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
                                } catch (AudioDecodeException ignored) {
                                }
                                // Reached only when the track's mime type exists and differs from
                                // the requested one, or when getCodecMimeType throws.
                                iArr4[iIntValue][i10][i11] = M.u0_2.C(1, 0, 0, 0);
                            }
                            // Set for every video track visited, marked or not, so restricted
                            // means some video track exists.
                            restricted = true;
                        }
                    }
                    // Other video overrides are cleared so the second pass chooses them against
                    // the restricted table. The fixed renderer keeps its override and reports its
                    // formats.
                    if (fixedVideoRenderer == null || iIntValue != fixedVideoRenderer.intValue()) {
                        outRendererOverrides[iIntValue] = null;
                    } else {
                        d0.q_2 selectionOverride3 = outRendererOverrides[iIntValue];
                        if (selectionOverride3 != null) {
                            int[] iArr6 = selectionOverride3.b;
                            for (int i12 : iArr6) {
                                E.v_2 selectedFormat = selectionOverride3.a.d[i12];
                                listener.onFormat(selectedFormat);
                            }
                        }
                    }
                }
                // The second pass uses parameters built from params with B set to false, together
                // with the restricted support table.
                d0.j_2 parametersBuilder = new d0.j_2(params);
                parametersBuilder.B = false;
                super.m(outRendererOverrides, mappedTrackInfo, iArr4, rendererMixedMimeTypeAdaptationSupport, new d0.k_2(parametersBuilder));
                if (restricted) {
                    boolean anySelected = false;
                    for (Object rendererIndex : videoRenderers) {
                        if (outRendererOverrides[((Number) rendererIndex).intValue()] != null) {
                            anySelected = true;
                            break;
                        }
                    }
                    // Video tracks exist but none was selected under the restriction, so this
                    // fails with RtmpErrorCode.G, rethrown with code 1004.
                    if (!anySelected) {
                        throw new AudioDecodeException(RtmpErrorCode.G, null);
                    }
                }
                // Every format finally selected on a video renderer is reported, in renderer
                // order.
                for (Object rendererIndex : videoRenderers) {
                    d0.q_2 selectionOverride4 = outRendererOverrides[((Number) rendererIndex).intValue()];
                    if (selectionOverride4 != null) {
                        int[] iArr7 = selectionOverride4.b;
                        for (int i14 : iArr7) {
                            E.v_2 selectedFormat = selectionOverride4.a.d[i14];
                            listener.onFormat(selectedFormat);
                        }
                    }
                }
            } catch (AudioDecodeException e3) {
                throw M.k_2.b(e3, 1004);
            }
        }
    }

    public ParametersTrackSelector(Context context) {
        super(context);
    }
}
