package app.playback;

import java.util.Iterator;
import java.util.List;

/**
 * An audio track group with the indices within it that this device can play.
 */
public final class AudioCandidate {
    public final String id;
    public final E.b0_2 group;
    public final List supportedIndices;

    public AudioCandidate(String str, E.b0_2 trackGroup, List list) {
        N2.j_2.e("id", str);
        N2.j_2.e("group", trackGroup);
        this.id = str;
        this.group = trackGroup;
        this.supportedIndices = list;
    }

    // Picks the supported index whose format compares highest, falling back to the label on ties.
    public final int bestIndex() {
        Integer num = null;
        Iterator it = this.supportedIndices.iterator();
        if (it.hasNext()) {
            Object next = it.next();
            while (it.hasNext()) {
                Object next2 = it.next();
                Integer value = this.group.d[((Number) next).intValue()].k_3;
                Integer value2 = this.group.d[((Number) next2).intValue()].k_3;
                // Identical references, including two nulls, count as equal; a null against a
                // non-null value would fail in compareTo.
                int iCompareValues = value == value2 ? 0 : ((Comparable) value).compareTo(value2);
                if (iCompareValues == 0) {
                    String label = this.group.d[((Number) next).intValue()].a_3;
                    if (label == null) {
                        label = "";
                    }
                    String label2 = this.group.d[((Number) next2).intValue()].a_3;
                    if (label2 == null) {
                        label2 = "";
                    }
                    iCompareValues = label == label2 ? 0 : label.compareTo(label2);
                }
                // Only a strictly greater candidate replaces the current one, so on a full tie the
                // earlier index is kept.
                if (iCompareValues < 0) {
                    next = next2;
                }
            }
            num = (Integer) next;
        }
        if (num != null) {
            return num.intValue();
        }
        throw new LeaseException(ErrorCode2.NO_AUDIO_CANDIDATE, null);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioCandidate)) {
            return false;
        }
        AudioCandidate audioCandidate = (AudioCandidate) obj;
        return N2.j_2.a(this.id, audioCandidate.id) && N2.j_2.a(this.group, audioCandidate.group) && N2.j_2.a(this.supportedIndices, audioCandidate.supportedIndices);
    }

    public final int hashCode() {
        return this.supportedIndices.hashCode() + ((this.group.hashCode() + (this.id.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "YlAudioCandidate(id=" + this.id + ", group=" + this.group + ", supportedIndices=" + this.supportedIndices + ")";
    }
}
