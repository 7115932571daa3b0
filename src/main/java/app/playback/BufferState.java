/*
 * Mutable holder for a header's numeric fields, an extended value and a payload array, compared,
 * hashed and printed field by field. Its fields are public and unsynchronized, so callers set them
 * directly. equals and hashCode read every field, so a state changed after it is put into a hash
 * set or used as a map key can no longer be found there.
 */
package app.playback;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class BufferState {
    public long timestamp;
    public long delta;
    public int length;
    public int type;
    public int stream;
    public boolean extended;
    public long extendedValue;
    /**
     * May be null: hashCode maps a null payload to 0, and toString prints it as null.
     */
    public byte[] payload;
    public int filled;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BufferState)) return false;
        BufferState state = (BufferState) o;
        if (timestamp != state.timestamp) return false;
        if (delta != state.delta) return false;
        if (length != state.length) return false;
        if (type != state.type) return false;
        if (stream != state.stream) return false;
        if (extended != state.extended) return false;
        if (extendedValue != state.extendedValue) return false;
        // The payload is compared by reference (Intrinsics.areEqual) while hashCode uses
        // Arrays.hashCode on its contents.
        if (!Intrinsics.areEqual(payload, state.payload)) return false;
        return filled == state.filled;
    }

    @Override
    public int hashCode() {
        // Folds the fields with the 31 multiplier in declaration order; each long goes in through
        // Long.hashCode, which XORs its high and low 32 bits.
        int result = Long.hashCode(timestamp);
        result = 31 * result + Long.hashCode(delta);
        result = 31 * result + length;
        result = 31 * result + type;
        result = 31 * result + stream;
        result = 31 * result + Boolean.hashCode(extended);
        result = 31 * result + Long.hashCode(extendedValue);
        result = 31 * result + (payload == null ? 0 : Arrays.hashCode(payload));
        result = 31 * result + filled;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Arrays.toString prints every payload byte, so the string grows with the payload.
        String arrayContents = Arrays.toString(payload);
        b.append("State(")
                .append("timestamp=").append(timestamp)
                .append(", delta=").append(delta)
                .append(", length=").append(length)
                .append(", type=").append(type)
                .append(", stream=").append(stream)
                .append(", extended=").append(extended)
                .append(", extendedValue=").append(extendedValue)
                .append(", payload=").append(arrayContents)
                .append(", filled=").append(filled);
        b.append(')');
        return b.toString();
    }
}
