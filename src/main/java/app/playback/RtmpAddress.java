/*
 * Holds an RTMP endpoint and builds one from a URI string. parse checks the scheme, host, port and
 * path with java.net.URI, splits the raw path into application and play path, and derives tcUrl.
 * Each rejection becomes a PlayerException with INVALID_CONFIGURATION, which carries the parser's
 * exception only when the string itself fails to parse. The instance methods compare, hash and
 * print all five fields.
 */
package app.playback;

import java.net.URI;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/** RTMP endpoint: host, port, application, play path and tcUrl. */
public final class RtmpAddress {
    public final String host;
    public final int port;
    public final String app;
    public final String playpath;
    public final String tcUrl;

    public RtmpAddress(String host, int port, String app, String playpath, String tcUrl) {
        // Only playpath and tcUrl are checked here; host and app may be null.
        Intrinsics.checkNotNullParameter(playpath, "playpath");
        Intrinsics.checkNotNullParameter(tcUrl, "tcUrl");
        this.host = host;
        this.port = port;
        this.app = app;
        this.playpath = playpath;
        this.tcUrl = tcUrl;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RtmpAddress)) return false;
        RtmpAddress that = (RtmpAddress) o;
        if (!Intrinsics.areEqual(this.host, that.host)) return false;
        if (this.port != that.port) return false;
        if (!Intrinsics.areEqual(this.app, that.app)) return false;
        if (!Intrinsics.areEqual(this.playpath, that.playpath)) return false;
        if (!Intrinsics.areEqual(this.tcUrl, that.tcUrl)) return false;
        return true;
    }


    public int hashCode() {
        // A null host or app hashes to 0.
        int result = host == null ? 0 : host.hashCode();
        result = 31 * result + port;
        result = 31 * result + (app == null ? 0 : app.hashCode());
        result = 31 * result + playpath.hashCode();
        result = 31 * result + tcUrl.hashCode();
        return result;
    }


    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("YlRtmpAddress(host=").append(host)
                .append(", port=").append(port)
                .append(", app=").append(app)
                .append(", playpath=").append(playpath)
                .append(", tcUrl=");
        b.append(tcUrl).append(')');
        return b.toString();
    }

    /**
     * Parses rtmp://host[:port]/app/playpath[?query] (or rtmps, port 443 by default instead of
     * 1935): the first path segment is the application, the rest with the query is the play path,
     * and tcUrl is the URL up to the application. Anything else throws INVALID_CONFIGURATION.
     */
    public static RtmpAddress parse(String uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        URI parsed;
        try {
            parsed = new URI(uri);
        } catch (Exception e) {
            throw new PlayerException(ErrorKind.INVALID_CONFIGURATION, e);
        }
        // Lower-casing with Locale.ROOT makes RTMP and rtmp match under any device locale; a
        // missing scheme becomes empty and is rejected below.
        String scheme = parsed.getScheme() != null ? parsed.getScheme().toLowerCase(Locale.ROOT) : "";
        String host = parsed.getHost();
        // The raw path keeps percent-escapes as written, so the application and play path are not
        // decoded.
        String path = parsed.getRawPath();
        // A URI whose authority java.net.URI cannot read as host-based, or that has none, such as
        // rtmp:/live/key, gives a null host and is rejected.
        if (!(scheme.equals("rtmp") || scheme.equals("rtmps")) || host == null || host.isEmpty()
                || path == null || !path.startsWith("/")) {
            throw new PlayerException(ErrorKind.INVALID_CONFIGURATION, null);
        }
        int port = parsed.getPort() != -1 ? parsed.getPort() : scheme.equals("rtmps") ? 443 : 1935;
        // An explicit port outside 1..65535, such as 70000, is rejected.
        if (port < 1 || port > 65535) {
            throw new PlayerException(ErrorKind.INVALID_CONFIGURATION, null);
        }
        // The search starts at index 1 to skip the leading slash: /live/stream/hd gives
        // application live and play path stream/hd, while /live alone has no second slash, so both
        // parts come out empty and are rejected.
        int slash = path.indexOf('/', 1);
        String app = slash < 0 ? "" : path.substring(1, slash);
        String playpath = slash < 0 ? "" : path.substring(slash + 1);
        if (parsed.getRawQuery() != null) {
            // The raw query is appended to the play path, so /live/key?token=x gives key?token=x.
            playpath = playpath + "?" + parsed.getRawQuery();
        }
        if (app.isEmpty() || playpath.isEmpty()) {
            throw new PlayerException(ErrorKind.INVALID_CONFIGURATION, null);
        }
        String tcUrl = scheme + "://" + parsed.getRawAuthority() + "/" + app;
        return new RtmpAddress(host, port, app, playpath, tcUrl);
    }
}
