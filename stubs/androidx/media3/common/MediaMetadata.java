// Stand-in for Media3's androidx.media3.common.MediaMetadata (only the title is kept).
package androidx.media3.common;

import androidx.annotation.Nullable;
import java.util.Objects;

/**
 * Unlike Media3, the Builder has no setTitle, so every instance built here has a null title.
 */
public final class MediaMetadata {
    public static final MediaMetadata EMPTY = new Builder().build();

    @Nullable public final CharSequence title;

    public static final class Builder {
        @Nullable private CharSequence title;

        public Builder() {}

        private Builder(MediaMetadata metadata) {
            title = metadata.title;
        }

        public MediaMetadata build() { return new MediaMetadata(this); }
    }

    private MediaMetadata(Builder builder) {
        title = builder.title;
    }

    public Builder buildUpon() { return new Builder(this); }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof MediaMetadata && Objects.equals(title, ((MediaMetadata) o).title);
    }

    @Override
    public int hashCode() { return Objects.hashCode(title); }
}
