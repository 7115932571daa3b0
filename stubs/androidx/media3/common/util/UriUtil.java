// Stand-in for Media3's androidx.media3.common.util.UriUtil (RFC 3986 reference resolution).
package androidx.media3.common.util;

import android.net.Uri;
import androidx.annotation.Nullable;

/**
 * For input java.net.URI rejects, this stub only appends the reference after the base's last
 * slash, while Media3 parses the strings itself and merges paths per RFC 3986.
 */
public final class UriUtil {
    private UriUtil() {}

    public static Uri resolveToUri(@Nullable String baseUri, @Nullable String referenceUri) {
        return Uri.parse(resolve(baseUri, referenceUri));
    }

    /** Resolves a reference against a base URI, as java.net.URI does, tolerating unparsable input. */
    public static String resolve(@Nullable String baseUri, @Nullable String referenceUri) {
        if (baseUri == null) baseUri = "";
        if (referenceUri == null) referenceUri = "";
        try {
            java.net.URI reference = new java.net.URI(referenceUri);
            if (reference.isAbsolute() || baseUri.isEmpty()) return referenceUri;
            java.net.URI base = new java.net.URI(baseUri);
            if (referenceUri.isEmpty()) {
                int hash = baseUri.indexOf('#');
                return hash == -1 ? baseUri : baseUri.substring(0, hash);
            }
            if (base.getPath() != null && base.getPath().isEmpty() && base.getAuthority() != null && !referenceUri.startsWith("/")) {
                base = new java.net.URI(base.getScheme(), base.getAuthority(), "/", null, null);
            }
            return base.resolve(reference).toString();
        } catch (java.net.URISyntaxException e) {
            if (referenceUri.contains("://")) return referenceUri;
            int slash = baseUri.lastIndexOf('/');
            return slash == -1 ? referenceUri : baseUri.substring(0, slash + 1) + referenceUri;
        }
    }

    public static boolean isAbsolute(@Nullable String uri) {
        return uri != null && uri.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*");
    }
}
