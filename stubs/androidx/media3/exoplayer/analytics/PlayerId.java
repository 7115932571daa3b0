// Stand-in for Media3's androidx.media3.exoplayer.analytics.PlayerId.
package androidx.media3.exoplayer.analytics;

import androidx.annotation.Nullable;

public final class PlayerId {
    public static final PlayerId UNSET = new PlayerId("");

    public final String name;

    public PlayerId(String playerName) {
        this.name = playerName;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof PlayerId && name.equals(((PlayerId) o).name);
    }

    @Override
    public int hashCode() { return name.hashCode(); }
}
