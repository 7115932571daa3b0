// Stand-in for Media3's androidx.media3.exoplayer.RendererConfiguration.
package androidx.media3.exoplayer;

import androidx.annotation.Nullable;

public final class RendererConfiguration {
    public static final RendererConfiguration DEFAULT = new RendererConfiguration(false);

    public final int offloadModePreferred;
    public final boolean tunneling;

    public RendererConfiguration(boolean tunneling) {
        this(0, tunneling);
    }

    public RendererConfiguration(int offloadModePreferred, boolean tunneling) {
        this.offloadModePreferred = offloadModePreferred;
        this.tunneling = tunneling;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof RendererConfiguration && ((RendererConfiguration) o).tunneling == tunneling
                && ((RendererConfiguration) o).offloadModePreferred == offloadModePreferred;
    }

    @Override
    public int hashCode() { return (offloadModePreferred << 1) + (tunneling ? 1 : 0); }
}
