// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.Descriptor: an element that names a scheme, such as
// a period's AssetIdentifier.
package androidx.media3.exoplayer.dash.manifest;

import androidx.annotation.Nullable;

public final class Descriptor {
    public final String schemeIdUri;
    @Nullable public final String value;
    @Nullable public final String id;

    public Descriptor(String schemeIdUri, @Nullable String value, @Nullable String id) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.id = id;
    }
}
