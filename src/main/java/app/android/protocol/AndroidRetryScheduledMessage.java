/*
 * Carries a session id, a revision, a sequence, an occurrence time, a retry index, a delay and a
 * failure message, and converts them to and from a seven-element channel list. sessionId is the
 * only field checked for null; failure may be null. Every member keeps the declared field order,
 * which is also the list order, so a new field must go in the same place in each.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import util.MessageUtils;

public final class AndroidRetryScheduledMessage {
   public final String sessionId;
   public final long revision;
   public final long sequence;
   public final long occurredAtMs;
   public final long retryIndex;
   public final long delayMs;
   public final FailureMessage failure;

   public AndroidRetryScheduledMessage(String sessionId, long revision, long sequence, long occurredAtMs, long retryIndex, long delayMs, FailureMessage failure) {
      // Checked before any assignment, so a null sessionId throws and no instance is created.
      Intrinsics.checkNotNullParameter(sessionId, "sessionId");
      this.sessionId = sessionId;
      this.revision = revision;
      this.sequence = sequence;
      this.occurredAtMs = occurredAtMs;
      this.retryIndex = retryIndex;
      this.delayMs = delayMs;
      this.failure = failure;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Only this exact class is equal. The seven fields are compared from sessionId to failure,
      // and the first mismatch returns false.
      if (other != null && other.getClass().equals(AndroidRetryScheduledMessage.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidRetryScheduledMessage that = (AndroidRetryScheduledMessage)other;
            if (MessageUtils.equal(this.sessionId, that.sessionId)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.revision, that.revision)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.sequence, that.sequence)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.occurredAtMs, that.occurredAtMs)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.retryIndex, that.retryIndex)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.delayMs, that.delayMs)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.failure, that.failure)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }
         }

         return result;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Field hashes are taken into locals first. The result is the same as folding them inline:
      // the class hash, then each field in declaration order.
      int classHash = AndroidRetryScheduledMessage.class.hashCode();
      int sessionIdHash = MessageUtils.hash(this.sessionId);
      int revisionHash = MessageUtils.hash(this.revision);
      int sequenceHash = MessageUtils.hash(this.sequence);
      int occurredAtMsHash = MessageUtils.hash(this.occurredAtMs);
      int retryIndexHash = MessageUtils.hash(this.retryIndex);
      int delayMsHash = MessageUtils.hash(this.delayMs);
      // The class hash is multiplied by 31 seven times. Since 31^7 = 27,512,614,111 already
      // exceeds the int range, the sum wraps for most inputs, and this is expected.
      return ((((((classHash * 31 + sessionIdHash) * 31 + revisionHash) * 31 + sequenceHash) * 31 + occurredAtMsHash) * 31 + retryIndexHash) * 31 + delayMsHash) * 31
         + MessageUtils.hash(this.failure);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidRetryScheduledMessage(sessionId=");
      builder.append(this.sessionId);
      builder.append(", revision=");
      builder.append(this.revision);
      builder.append(", sequence=");
      builder.append(this.sequence);
      builder.append(", occurredAtMs=");
      builder.append(this.occurredAtMs);
      builder.append(", retryIndex=");
      builder.append(this.retryIndex);
      builder.append(", delayMs=");
      builder.append(this.delayMs);
      builder.append(", failure=");
      builder.append(this.failure);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // The five longs are boxed to Long. The failure object sits in slot 6 as a reference.
      return Arrays.asList(this.sessionId, this.revision, this.sequence, this.occurredAtMs, this.retryIndex, this.delayMs, this.failure);
   }

   public static AndroidRetryScheduledMessage fromList(List<Object> list) {
      // Indices 1 to 5 pass through PigeonCodec.toLong, and index 6 is cast to FailureMessage. A
      // null at index 0 passes the cast but is then rejected by the constructor's null check.
      return new AndroidRetryScheduledMessage((String) list.get(0), PigeonCodec.toLong(list.get(1)), PigeonCodec.toLong(list.get(2)), PigeonCodec.toLong(list.get(3)), PigeonCodec.toLong(list.get(4)), PigeonCodec.toLong(list.get(5)), (FailureMessage) list.get(6));
   }
}
