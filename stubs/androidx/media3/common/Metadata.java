// Stand-in for Media3's androidx.media3.common.Metadata.
package androidx.media3.common;

import androidx.annotation.Nullable;
import java.util.Arrays;
import java.util.List;

/**
 * Entry declares no methods here, whereas Media3's Entry has default methods such as
 * populateMediaMetadata, and Media3's Metadata is Parcelable.
 */
public final class Metadata {
    /** A metadata entry. */
    public interface Entry {
    }

    private final Entry[] entries;
    public final long presentationTimeUs;

    public Metadata(Entry... entries) {
        this(C.TIME_UNSET, entries);
    }

    public Metadata(long presentationTimeUs, Entry... entries) {
        this.presentationTimeUs = presentationTimeUs;
        this.entries = entries;
    }

    public Metadata(List<? extends Entry> entries) {
        this(entries.toArray(new Entry[0]));
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }

    public Metadata copyWithAppendedEntries(Entry... entriesToAppend) {
        if (entriesToAppend.length == 0) return this;
        Entry[] merged = Arrays.copyOf(entries, entries.length + entriesToAppend.length);
        System.arraycopy(entriesToAppend, 0, merged, entries.length, entriesToAppend.length);
        return new Metadata(presentationTimeUs, merged);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof Metadata)) return false;
        Metadata other = (Metadata) o;
        return Arrays.equals(entries, other.entries) && presentationTimeUs == other.presentationTimeUs;
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(entries) + Long.hashCode(presentationTimeUs);
    }

    @Override
    public String toString() {
        return "entries=" + Arrays.toString(entries);
    }
}
