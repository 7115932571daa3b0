/*
 * Applies a user track choice on a Media3Engine's session. Kinds 0 and 1 both hand the argument to
 * selectAudioTrack. Every other kind selects a video track. A null argument builds a choice that
 * names no track. Otherwise the argument must match exactly one video candidate, and that
 * candidate must be supported and reachable under the session's capabilities and device
 * constraints. The choice is then stored, turned into a track selector override, and followed by
 * constraint updates and a snapshot.
 */
package app.playback;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import java.util.ArrayList;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.tls.AmfIo;

public final class TrackSelectionTask implements Function0 {
    public final int kind;

    public final Media3Engine owner;

    public final String argument;

    public TrackSelectionTask(Media3Engine owner, String argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                this.owner.requireOutput().selectAudioTrack(this.argument);
                break;
            }
            // Same action as kind 0.
            case 1: {
                this.owner.requireOutput().selectAudioTrack(this.argument);
                break;
            }
            default: {
                PlaybackSession playbackSession = this.owner.requireOutput();
                DefaultTrackSelector trackSelector = playbackSession.trackSelector;
                // Unlike the surface replacement, a stale session here fails with SESSION_STALE
                // instead of being skipped.
                if (playbackSession.disposed || playbackSession.detached) {
                    throw new PlayerException(ErrorKind.SESSION_STALE, null);
                }
                Tracks tracks = playbackSession.currentTracks();
                QualityConstraint capabilities = playbackSession.trackConstraints;
                // Device limits from AndroidDeviceProfile.toConstraints. For example, a
                // CONSTRAINED tier yields 1920x1080 at no more than 30 fps.
                VideoConstraints constraints = playbackSession.deviceProfile.toConstraints();
                Intrinsics.checkNotNullParameter(capabilities, "caps");
                String argument = this.argument;
                FixedVideoState choice;
                if (argument == null) {
                    choice = new FixedVideoState("user", 3);
                } else {
                    ArrayList candidates = AmfIo.getTrackCandidates(tracks);
                    ArrayList matching = new ArrayList<>();
                    int size = candidates.size();
                    int i = 0;
                    while (i < size) {
                        Object candidate = candidates.get(i);
                        i++;
                        if (Intrinsics.areEqual(((VideoCandidate) candidate).id, argument)) {
                            matching.add(candidate);
                        }
                    }
                    // singleOrNull returns null both when no id matches and when several do, so
                    // duplicate ids also end in SOURCE_MISSING.
                    VideoCandidate selected = (VideoCandidate) CollectionsKt.singleOrNull(matching);
                    if (selected == null) {
                        throw new PlayerException(ErrorKind.SOURCE_MISSING, null);
                    }
                    TrackGroup group = selected.group;
                    int index = selected.index;
                    Format format = group.getFormat(index);
                    Intrinsics.checkNotNullExpressionValue(format, "getFormat(...)");
                    AmfIo.validateVideoCodec(format);
                    VideoQuality spec = AmfIo.toQuality(format);
                    // The requested quality must be selectable under the session's capabilities
                    // and the device constraints, or the call fails before any state changes.
                    if (AmfIo.selectTrackForQuality(spec, candidates, capabilities, constraints) == null) {
                        AmfIo.throwInvalidState();
                        throw null;
                    }
                    // The matched track must also be flagged as supported.
                    if (!selected.supported) {
                        AmfIo.throwInvalidState();
                        throw null;
                    }
                    choice = new FixedVideoState(spec, argument, "user");
                }
                // Every check above runs before any session state is touched, so a rejected choice
                // leaves the current selection as it was.
                DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
                Intrinsics.checkNotNullExpressionValue(parameters, "getParameters(...)");
                DefaultTrackSelector.Parameters updated = AmfIo.applyTrackOverride(parameters, tracks, choice);
                playbackSession.selectionState = choice;
                playbackSession.updateSelectionOverride();
                // A choice with a fixed quality drops any bitrate cap.
                if (choice.quality != null) {
                    playbackSession.bitrateCap = null;
                }
                trackSelector.setParameters(updated);
                playbackSession.applyVideoConstraints();
                playbackSession.publishSnapshot();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
