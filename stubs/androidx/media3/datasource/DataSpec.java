// Stand-in for Media3's androidx.media3.datasource.DataSpec.
package androidx.media3.datasource;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DataSpec {
    public static final int FLAG_ALLOW_GZIP = 1;
    public static final int FLAG_DONT_CACHE_IF_LENGTH_UNKNOWN = 1 << 1;
    public static final int FLAG_ALLOW_CACHE_FRAGMENTATION = 1 << 2;
    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;
    public static final int HTTP_METHOD_HEAD = 3;

    /** Builds data specs. */
    public static final class Builder {
        @Nullable private Uri uri;
        private long uriPositionOffset;
        private int httpMethod = HTTP_METHOD_GET;
        @Nullable private byte[] httpBody;
        private Map<String, String> httpRequestHeaders = Collections.emptyMap();
        private long position;
        private long length = C.LENGTH_UNSET;
        @Nullable private String key;
        private int flags;
        @Nullable private Object customData;

        public Builder() {}

        private Builder(DataSpec d) {
            uri = d.uri;
            uriPositionOffset = d.uriPositionOffset;
            httpMethod = d.httpMethod;
            httpBody = d.httpBody;
            httpRequestHeaders = d.httpRequestHeaders;
            position = d.position;
            length = d.length;
            key = d.key;
            flags = d.flags;
            customData = d.customData;
        }

        /**
         * Unlike Media3's builder, only uri, position, length and flags can be set here; every
         * other field keeps its default or, through buildUpon, the copied value.
         */
        public Builder setUri(String uri) { this.uri = Uri.parse(uri); return this; }
        public Builder setUri(Uri uri) { this.uri = uri; return this; }
        public Builder setPosition(long position) { this.position = position; return this; }
        public Builder setLength(long length) { this.length = length; return this; }
        public Builder setFlags(int flags) { this.flags = flags; return this; }

        public DataSpec build() {
            if (uri == null) throw new IllegalStateException("The uri must be set.");
            return new DataSpec(uri, uriPositionOffset, httpMethod, httpBody, httpRequestHeaders, position, length, key, flags, customData);
        }
    }

    public final Uri uri;
    public final long uriPositionOffset;
    public final int httpMethod;
    @Nullable public final byte[] httpBody;
    public final Map<String, String> httpRequestHeaders;
    @Deprecated public final long absoluteStreamPosition;
    public final long position;
    public final long length;
    @Nullable public final String key;
    public final int flags;
    @Nullable public final Object customData;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET);
    }

    public DataSpec(Uri uri, long position, long length) {
        this(uri, 0, HTTP_METHOD_GET, null, Collections.emptyMap(), position, length, null, 0, null);
    }

    private DataSpec(Uri uri, long uriPositionOffset, int httpMethod, @Nullable byte[] httpBody,
                     Map<String, String> httpRequestHeaders, long position, long length, @Nullable String key, int flags,
                     @Nullable Object customData) {
        if (uriPositionOffset + position < 0 || position < 0 || (length <= 0 && length != C.LENGTH_UNSET)) {
            throw new IllegalArgumentException();
        }
        this.uri = uri;
        this.uriPositionOffset = uriPositionOffset;
        this.httpMethod = httpMethod;
        this.httpBody = httpBody != null && httpBody.length != 0 ? httpBody : null;
        this.httpRequestHeaders = Collections.unmodifiableMap(new HashMap<>(httpRequestHeaders));
        this.position = position;
        this.absoluteStreamPosition = uriPositionOffset + position;
        this.length = length;
        this.key = key;
        this.flags = flags;
        this.customData = customData;
    }

    public boolean isFlagSet(int flag) {
        return (flags & flag) == flag;
    }

    public String getHttpMethodString() {
        return getStringForHttpMethod(httpMethod);
    }

    public static String getStringForHttpMethod(int httpMethod) {
        switch (httpMethod) {
            case HTTP_METHOD_GET: return "GET";
            case HTTP_METHOD_POST: return "POST";
            case HTTP_METHOD_HEAD: return "HEAD";
            default: throw new IllegalStateException();
        }
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    public DataSpec subrange(long offset) {
        return subrange(offset, length == C.LENGTH_UNSET ? C.LENGTH_UNSET : length - offset);
    }

    public DataSpec subrange(long offset, long length) {
        return (offset == 0 && this.length == length) ? this
                : new DataSpec(uri, uriPositionOffset, httpMethod, httpBody, httpRequestHeaders, position + offset, length, key, flags, customData);
    }

    @Override
    public String toString() {
        return "DataSpec[" + getHttpMethodString() + " " + uri + ", " + position + ", " + length + ", " + key + ", " + flags + "]";
    }
}
