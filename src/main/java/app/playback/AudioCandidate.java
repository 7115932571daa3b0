/*
 * Describes one audio track group, known by an id, together with the indices of its tracks that
 * count as playable, and chooses which of them to play. bestIndex walks supportedIndices once and
 * keeps a running best, judged by bitrate and then by format id. It throws PlayerException with
 * NO_AUDIO_CANDIDATE when the list is empty. Equality and hashing cover the id, the group and the
 * index list.
 */
package app.playback;

import androidx.media3.common.TrackGroup;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class AudioCandidate {
    public final String id;
    public final TrackGroup group;
    /**
     * Track indices into group, read back as Numbers. Their order matters only for full ties,
     * where the earlier index is kept.
     */
    public final List supportedIndices;

    public AudioCandidate(String id, TrackGroup group, List supportedIndices) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(group, "group");
        this.id = id;
        this.group = group;
        this.supportedIndices = supportedIndices;
    }

    // Picks the supported index whose format compares highest, falling back to the label on ties.
    public final int bestIndex() {
        Integer num = null;
        Iterator it = this.supportedIndices.iterator();
        // An empty list skips the loop, leaves num null and ends in the NO_AUDIO_CANDIDATE throw.
        if (it.hasNext()) {
            Object next = it.next();
            while (it.hasNext()) {
                Object candidate = it.next();
                Integer value = this.group.getFormat(((Number) next).intValue()).bitrate;
                Integer candidateBitrate = this.group.getFormat(((Number) candidate).intValue()).bitrate;
                // Identical Integer boxes short-circuit to 0; any other pair is ordered
                // numerically by compareTo.
                int iCompareValues = value == candidateBitrate ? 0 : ((Comparable) value).compareTo(candidateBitrate);
                if (iCompareValues == 0) {
                    String label = this.group.getFormat(((Number) next).intValue()).id;
                    // A missing format id counts as the empty string, so on equal bitrates it
                    // loses to any track whose id is set.
                    if (label == null) {
                        label = "";
                    }
                    String candidateLabel = this.group.getFormat(((Number) candidate).intValue()).id;
                    if (candidateLabel == null) {
                        candidateLabel = "";
                    }
                    iCompareValues = label == candidateLabel ? 0 : label.compareTo(candidateLabel);
                }
                // Only a strictly greater candidate replaces the current best. Bitrates 128000 and
                // 192000 pick the second track; equal bitrates with ids "a" and "b" pick "b".
                if (iCompareValues < 0) {
                    next = candidate;
                }
            }
            num = (Integer) next;
        }
        if (num != null) {
            return num.intValue();
        }
        throw new PlayerException(ErrorKind.NO_AUDIO_CANDIDATE, null);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioCandidate)) {
            return false;
        }
        AudioCandidate audioCandidate = (AudioCandidate) obj;
        return Intrinsics.areEqual(this.id, audioCandidate.id) && Intrinsics.areEqual(this.group, audioCandidate.group) && Intrinsics.areEqual(this.supportedIndices, audioCandidate.supportedIndices);
    }

    public final int hashCode() {
        return this.supportedIndices.hashCode() + ((this.group.hashCode() + (this.id.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "YlAudioCandidate(id=" + this.id + ", group=" + this.group + ", supportedIndices=" + this.supportedIndices + ")";
    }
}
