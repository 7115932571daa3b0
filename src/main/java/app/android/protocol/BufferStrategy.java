/*
 * Describes how a load should buffer: a kind plus three optional limits, one in bytes and two in
 * milliseconds. It is carried on the Pigeon channel as a four-element list in declaration order.
 * equals and hashCode cover all four fields, so two strategies with the same kind but different
 * limits are not equal.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

/**
 * Buffer strategy of a load; a null limit is left to the player.
 */
public final class BufferStrategy {
   public final BufferKind kind;
   public final Long maxBytes;
   public final Long maxDurationMs;
   public final Long backBufferMs;

   public BufferStrategy(BufferKind kind, Long maxBytes, Long maxDurationMs, Long backBufferMs) {
      this.kind = kind;
      this.maxBytes = maxBytes;
      this.maxDurationMs = maxDurationMs;
      this.backBufferMs = backBufferMs;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == null || !other.getClass().equals(BufferStrategy.class)) {
         return false;
      }
      if (this == other) {
         return true;
      }
      BufferStrategy that = (BufferStrategy) other;
      return MessageUtils.equal(this.kind, that.kind) && MessageUtils.equal(this.maxBytes, that.maxBytes) && MessageUtils.equal(this.maxDurationMs, that.maxDurationMs) && MessageUtils.equal(this.backBufferMs, that.backBufferMs);
   }

   @Override
   public final int hashCode() {
      // The field order here must stay the same as in equals and toList. Reordering would change
      // the hash values while equal objects would still hash alike.
      int result = BufferStrategy.class.hashCode();
      result = 31 * result + MessageUtils.hash(this.kind);
      result = 31 * result + MessageUtils.hash(this.maxBytes);
      result = 31 * result + MessageUtils.hash(this.maxDurationMs);
      result = 31 * result + MessageUtils.hash(this.backBufferMs);
      return result;
   }

   @Override
   public final String toString() {
      return "BufferStrategy(kind=" + this.kind + ", maxBytes=" + this.maxBytes + ", maxDurationMs=" + this.maxDurationMs + ", backBufferMs=" + this.backBufferMs + ")";
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.kind, this.maxBytes, this.maxDurationMs, this.backBufferMs);
   }

   public static BufferStrategy fromList(List<Object> list) {
      // Slot 0 is cast straight to BufferKind, while slots 1 to 3 (maxBytes, maxDurationMs,
      // backBufferMs, matching toList) are converted with PigeonCodec.toNullableLong rather than
      // cast to Long.
      return new BufferStrategy((BufferKind) list.get(0), PigeonCodec.toNullableLong(list.get(1)), PigeonCodec.toNullableLong(list.get(2)), PigeonCodec.toNullableLong(list.get(3)));
   }
}
