package app.playback;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The request settings of one network source: its URL, the extra headers and the credential grants
 * of its HttpRequestMessage, and whether it is an adaptive (HLS or DASH) source. It also records
 * which origins the source leads to: the source's own origin, every redirect target and every URL a
 * manifest derives from a reached one. Plain headers go to those origins; credential headers
 * (Authorization, Cookie, Proxy-Authorization) go only to the source's origin and to hosts whose
 * credentials entry is true.
 */
public final class RequestConfig {
    /** Nothing to set up; kept for callers that load it before constructing. */
    public static final Object Companion = null;

    public final HttpUrl url;
    public final Map<String, String> headers;
    public final Map<String, Boolean> credentials;
    public final boolean adaptive;
    /** Origins ("scheme://host:port") the source has led to, the source's own first. */
    public final Set<String> origins = Collections.synchronizedSet(new LinkedHashSet<>());

    public RequestConfig(HttpUrl url, Map headers, Map credentials, boolean adaptive) {
        this.url = url;
        this.headers = headers;
        this.credentials = credentials;
        this.adaptive = adaptive;
        // The source's own origin goes in first, so it counts as reached from the start and stays
        // first in iteration order.
        this.origins.add(origin(url));
    }

    public static String origin(HttpUrl url) {
        return url.scheme() + "://" + url.host() + ":" + url.port();
    }

    public static boolean isCredentialHeader(String name) {
        // The match ignores case, so cookie and COOKIE count as credential headers too.
        return name.equalsIgnoreCase("Authorization") || name.equalsIgnoreCase("Cookie") || name.equalsIgnoreCase("Proxy-Authorization");
    }

    /** A redirect from a reached URL makes its target reached too. */
    public final void onRedirect(HttpUrl from, HttpUrl to) {
        link(from, to);
    }

    /** A manifest URL resolved against a reached base URL is reached too. */
    public final void onUrlPair(HttpUrl base, HttpUrl resolved) {
        link(base, resolved);
    }

    private void link(HttpUrl from, HttpUrl to) {
        // Locks the set itself, the same monitor synchronizedSet uses, so check-then-add is atomic
        // against other links.
        synchronized (origins) {
            // A link from an origin that was never reached adds nothing, so reach spreads only
            // outward from the source.
            if (origins.contains(origin(from))) {
                origins.add(origin(to));
            }
        }
    }

    /** Whether credential headers may be sent to this URL. */
    public final boolean mayCarryCredentials(HttpUrl target) {
        // The source's own origin may always carry credentials, whatever the credentials map says.
        if (origin(target).equals(origin(this.url))) {
            return true;
        }
        // The grant is looked up by lowercased host only, so scheme and port are ignored; a
        // missing entry means no.
        Boolean grant = this.credentials.get(target.host().toLowerCase(Locale.ROOT));
        return grant != null && grant;
    }

    /**
     * The request with this source's headers set for its URL. Headers the URL may not receive are
     * removed, so a redirect hop built from an earlier hop drops what its new origin must not see.
     */
    public final Request apply(Request request) {
        HttpUrl target = request.url();
        // Reach is checked at call time, so a hop applied before its link is recorded gets no
        // plain headers.
        boolean reached = origins.contains(origin(target));
        boolean credentialed = mayCarryCredentials(target);
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> header : this.headers.entrySet()) {
            // Plain headers need a reached or credentialed origin; credential headers need a
            // credentialed one.
            boolean allowed = isCredentialHeader(header.getKey()) ? credentialed : (reached || credentialed);
            if (allowed) {
                builder.header(header.getKey(), header.getValue());
            } else {
                // Removing the header drops a value copied over from the request of the previous
                // hop.
                builder.removeHeader(header.getKey());
            }
        }
        return builder.build();
    }
}
