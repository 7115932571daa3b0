// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.BaseUrl.
package androidx.media3.exoplayer.dash.manifest;

import androidx.annotation.Nullable;
import java.util.Objects;

public final class BaseUrl {
    public static final int DEFAULT_WEIGHT = 1;
    public static final int DEFAULT_DVB_PRIORITY = 1;
    public static final int PRIORITY_UNSET = Integer.MIN_VALUE;

    public final String url;
    public final String serviceLocation;
    public final int priority;
    public final int weight;

    public BaseUrl(String url) {
        this(url, url, DEFAULT_DVB_PRIORITY, DEFAULT_WEIGHT);
    }

    public BaseUrl(String url, String serviceLocation, int priority, int weight) {
        this.url = url;
        this.serviceLocation = serviceLocation;
        this.priority = priority;
        this.weight = weight;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseUrl)) return false;
        BaseUrl b = (BaseUrl) o;
        return priority == b.priority && weight == b.weight && url.equals(b.url) && serviceLocation.equals(b.serviceLocation);
    }

    @Override
    public int hashCode() { return Objects.hash(url, serviceLocation, priority, weight); }
}
