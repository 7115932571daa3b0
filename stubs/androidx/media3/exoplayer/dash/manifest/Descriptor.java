// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.Descriptor.
package androidx.media3.exoplayer.dash.manifest;

import androidx.annotation.Nullable;
import java.util.Objects;

public final class Descriptor {
    public final String schemeIdUri;
    @Nullable public final String value;
    @Nullable public final String id;

    public Descriptor(String schemeIdUri, @Nullable String value, @Nullable String id) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.id = id;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof Descriptor)) return false;
        Descriptor d = (Descriptor) o;
        return schemeIdUri.equals(d.schemeIdUri) && Objects.equals(value, d.value) && Objects.equals(id, d.id);
    }

    @Override
    public int hashCode() { return Objects.hash(schemeIdUri, value, id); }
}
