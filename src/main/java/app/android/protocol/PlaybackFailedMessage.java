/*
 * An immutable failure event carrying a session id, three long counters and a nested
 * FailureMessage. It has value equality and the list form the codec sends under code 189 (146 +
 * 43).
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

/**
 * Event reporting that playback of a session failed.
 */
public final class PlaybackFailedMessage {
   public final String sessionId;
   public final long revision;
   public final long sequence;
   public final long occurredAtMs;
   public final FailureMessage failure;

   public PlaybackFailedMessage(String sessionId, long revision, long sequence, long occurredAtMs, FailureMessage failure) {
      this.sessionId = sessionId;
      this.revision = revision;
      this.sequence = sequence;
      this.occurredAtMs = occurredAtMs;
      this.failure = failure;
   }

   @Override
   public final boolean equals(Object other) {
      // Only an exact PlaybackFailedMessage can be equal. Null and other classes return false
      // before any field is read.
      if (other == null || !other.getClass().equals(PlaybackFailedMessage.class)) {
         return false;
      }
      if (this == other) {
         return true;
      }
      PlaybackFailedMessage that = (PlaybackFailedMessage) other;
      return MessageUtils.equal(this.sessionId, that.sessionId) && MessageUtils.equal(this.revision, that.revision) && MessageUtils.equal(this.sequence, that.sequence) && MessageUtils.equal(this.occurredAtMs, that.occurredAtMs) && MessageUtils.equal(this.failure, that.failure);
   }

   @Override
   public final int hashCode() {
      // Starting from the class's hash sets this apart from other message classes with the same
      // field values. The repeated 31 * result may overflow, which int arithmetic wraps without
      // error.
      int result = PlaybackFailedMessage.class.hashCode();
      result = 31 * result + MessageUtils.hash(this.sessionId);
      result = 31 * result + MessageUtils.hash(this.revision);
      result = 31 * result + MessageUtils.hash(this.sequence);
      result = 31 * result + MessageUtils.hash(this.occurredAtMs);
      result = 31 * result + MessageUtils.hash(this.failure);
      return result;
   }

   @Override
   public final String toString() {
      return "PlaybackFailedMessage(sessionId=" + this.sessionId + ", revision=" + this.revision + ", sequence=" + this.sequence + ", occurredAtMs=" + this.occurredAtMs + ", failure=" + this.failure + ")";
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.sessionId, this.revision, this.sequence, this.occurredAtMs, this.failure);
   }

   public static PlaybackFailedMessage fromList(List<Object> list) {
      // Elements 1 to 3 go through toLong, so an Integer or a Long both work, but a null there
      // throws. Element 4 is already a FailureMessage, because the codec decoded it from its own
      // code 166 (146 + 20) before this runs.
      return new PlaybackFailedMessage((String) list.get(0), PigeonCodec.toLong(list.get(1)), PigeonCodec.toLong(list.get(2)), PigeonCodec.toLong(list.get(3)), (FailureMessage) list.get(4));
   }
}
