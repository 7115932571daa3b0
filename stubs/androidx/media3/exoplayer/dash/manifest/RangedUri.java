// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.RangedUri.
package androidx.media3.exoplayer.dash.manifest;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.util.UriUtil;

public final class RangedUri {
    public final long start;
    public final long length;
    private final String referenceUri;

    public RangedUri(@Nullable String referenceUri, long start, long length) {
        this.referenceUri = referenceUri == null ? "" : referenceUri;
        this.start = start;
        this.length = length;
    }

    public Uri resolveUri(String baseUri) {
        return UriUtil.resolveToUri(baseUri, referenceUri);
    }

    public String resolveUriString(String baseUri) {
        return UriUtil.resolve(baseUri, referenceUri);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof RangedUri)) return false;
        RangedUri r = (RangedUri) o;
        return start == r.start && length == r.length && referenceUri.equals(r.referenceUri);
    }

    @Override
    public int hashCode() { return 31 * (31 * 17 + (int) start) + (int) length + referenceUri.hashCode(); }

    @Override
    public String toString() { return "RangedUri(referenceUri=" + referenceUri + ", start=" + start + ", length=" + length + ")"; }
}
