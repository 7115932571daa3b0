// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.RangedUri: a URL relative to a base URL, with the
// byte range (start, length; C.LENGTH_UNSET: to the end) that is meant of it.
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
}
