/*
 * Immutable DVR window given as a start and end in milliseconds, with equality, hashing and list
 * conversion over both fields in the order start, end. Nothing here checks that startMs is not
 * after endMs.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidDvrWindowMessage {
    public final long startMs;
    public final long endMs;

    public AndroidDvrWindowMessage(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !other.getClass().equals(AndroidDvrWindowMessage.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        AndroidDvrWindowMessage that = (AndroidDvrWindowMessage) other;
        return MessageUtils.equal(this.startMs, that.startMs) && MessageUtils.equal(this.endMs, that.endMs);
    }

    @Override
    public final int hashCode() {
        int result = AndroidDvrWindowMessage.class.hashCode();
        // startMs is mixed into the class hash times 31, then the endMs hash is added.
        return MessageUtils.mixLong(this.startMs, result * 31, 31) + MessageUtils.hash(this.endMs);
    }

    @Override
    public final String toString() {
        // MessageUtils helpers assemble the text from the prefix, startMs, the endMs label, endMs
        // and the closing parenthesis.
        return MessageUtils.appendLongAndBuild(MessageUtils.startWithLong("AndroidDvrWindowMessage(startMs=", this.startMs, ", endMs="), this.endMs, ")");
    }

    /**
     * The list form sent on the channel: the fields in declaration order.
     */
    public final List<Object> toList() {
        return Arrays.asList(this.startMs, this.endMs);
    }

    public static AndroidDvrWindowMessage fromList(List<Object> list) {
        // Both entries are read through PigeonCodec.toLong; index 0 is start, 1 is end.
        return new AndroidDvrWindowMessage(PigeonCodec.toLong(list.get(0)), PigeonCodec.toLong(list.get(1)));
    }
}
