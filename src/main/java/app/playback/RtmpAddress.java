package app.playback;

import kotlin.jvm.internal.Intrinsics;

/** RTMP endpoint: host, port, application, play path and tcUrl. */
public final class RtmpAddress {
    public final String host;
    public final int port;
    public final String app;
    public final String playpath;
    public final String tcUrl;

    public RtmpAddress(String host, int port, String app, String playpath, String tcUrl) {
        // Only playpath and tcUrl are checked here; host and app are not, yet hashCode calls
        // hashCode on both.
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
        // Throws NullPointerException when host or app is null.
        int result = host.hashCode();
        // Port is mixed in as a plain int, so equal addresses always give the same hash.
        result = 31 * result + port;
        result = 31 * result + app.hashCode();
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
}
