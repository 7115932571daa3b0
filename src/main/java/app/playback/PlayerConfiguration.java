/*
 * Immutable player settings: a buffer mode, a decoder policy, a position-event interval and a
 * network configuration. equals compares those four fields, while hashCode and toString also cover
 * three buffer-size slots fixed at null and an audio-session flag fixed at false, so the printed
 * form always shows them with those values. Only decoderPolicy is null-checked in the constructor.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

/** Player construction settings. */
public final class PlayerConfiguration {
    public PlayerConfiguration(String bufferMode, String decoderPolicy,
                               long positionEventIntervalMs, NetworkConfiguration network) {
        Intrinsics.checkNotNullParameter(decoderPolicy, "decoderPolicy");
        this.bufferMode = bufferMode;
        this.decoderPolicy = decoderPolicy;
        this.positionEventIntervalMs = positionEventIntervalMs;
        this.network = network;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlayerConfiguration)) return false;
        PlayerConfiguration that = (PlayerConfiguration) o;
        if (!(this.bufferMode.equals(that.bufferMode))) return false;
        if (!Intrinsics.areEqual(this.decoderPolicy, that.decoderPolicy)) return false;
        // The interval is compared as an exact long value.
        if (this.positionEventIntervalMs != that.positionEventIntervalMs) return false;
        if (!(this.network.equals(that.network))) return false;
        return true;
    }


    public int hashCode() {
        int result = bufferMode.hashCode();
        result = 31 * result + decoderPolicy.hashCode();
        // minBufferMs, maxBufferMs and maxBufferBytes are always null
        result = 31 * 31 * 31 * result;
        result = 31 * result + Long.hashCode(positionEventIntervalMs);
        result = 31 * result + network.hashCode();
        // The fixed false flag adds Boolean.hashCode(false), which is 1237.
        result = 31 * result + Boolean.hashCode(false);
        return result;
    }


    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PlayerConfiguration(")
                .append("bufferMode=").append(bufferMode)
                .append(", decoderPolicy=").append(decoderPolicy)
                .append(", minBufferMs=").append((Object) null)
                .append(", maxBufferMs=").append((Object) null)
                .append(", maxBufferBytes=").append((Object) null)
                .append(", positionEventIntervalMs=").append(positionEventIntervalMs)
                .append(", network=").append(network)
                .append(", managesAudioSession=").append(false);
        b.append(')');
        return b.toString();
    }

    public final String bufferMode;
    public final String decoderPolicy;
    public final long positionEventIntervalMs;
    public final NetworkConfiguration network;
}
