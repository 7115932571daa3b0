/*
 * Holds everything fixed for one prepared playback session as an immutable value. Its identity,
 * source message, load options, player engine and decoder requirement are set once in the
 * constructor and never change. Two sessions count as the same only when all five match, so
 * instances can be compared or used as map keys.
 */
package app.playback;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.LoadOptionsMessage;

/** A prepared session: its identity, source, load options, engine and decoder requirement. */
public final class PreparedSession {
    @NotNull public final SessionIdentity identity;
    @NotNull public final AndroidSourceMessage source;
    @NotNull public final LoadOptionsMessage options;
    @NotNull public final PlayerEngine engine;
    @NotNull public final DecoderPreference decoderRequirement;

    public PreparedSession(@NotNull SessionIdentity identity, @NotNull AndroidSourceMessage source, @NotNull LoadOptionsMessage options, @NotNull PlayerEngine engine, @NotNull DecoderPreference decoderRequirement) {
        this.identity = identity;
        this.source = source;
        this.options = options;
        this.engine = engine;
        this.decoderRequirement = decoderRequirement;
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PreparedSession)) return false;
        PreparedSession that = (PreparedSession) other;
        // The first four fields are compared with null-tolerant equals, while decoderRequirement
        // is compared by reference, so two distinct but equal instances of its type would not
        // match here.
        return Intrinsics.areEqual(identity, that.identity)
                && Intrinsics.areEqual(source, that.source)
                && Intrinsics.areEqual(options, that.options)
                && Intrinsics.areEqual(engine, that.engine)
                && decoderRequirement == that.decoderRequirement;
    }

    /**
     * Hashing covers the same five fields as equals and folds them in with the usual
     * multiply-by-31 step, so equal sessions hash alike; changing the field set in one method
     * requires changing it in the other.
     */
    @Override public int hashCode() {
        int result = identity.hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + options.hashCode();
        result = 31 * result + engine.hashCode();
        result = 31 * result + decoderRequirement.hashCode();
        return result;
    }

    @NotNull public String toString() {
        return "YlPreparedSession(identity=" + identity + ", source=" + source + ", options=" + options + ", engine=" + engine + ", decoderRequirement=" + decoderRequirement + ")";
    }
}
