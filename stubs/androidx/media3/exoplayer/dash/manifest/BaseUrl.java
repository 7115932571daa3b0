// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.BaseUrl: a BaseURL of a manifest, resolved against
// the ones above it. The app reads its url only.
package androidx.media3.exoplayer.dash.manifest;

public final class BaseUrl {
    /**
     * Media3's BaseUrl also holds serviceLocation, priority and weight; this stub keeps the url
     * only.
     */
    public final String url;

    BaseUrl(String url) {
        this.url = url;
    }
}
