/*
 * An immutable delta of thirteen playback metrics, each stored as a boolean flag followed by a
 * nullable Long. A true flag with a null value is therefore a different delta from a false flag.
 * Equality, hashing and the text form all walk the 26 fields in declaration order. toList and
 * fromList use the same interleaved order: the flag at an even index, its value at the odd index
 * after it. The codec sends it under code 185 (146 + 39).
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

/**
 * Metrics delta: each has-flag says whether its value (possibly null) changed. Same fields as Metrics, in the same order.
 */
public final class PlaybackMetrics {
   /**
    * Each flag sits right before its value. Inserting a field anywhere shifts every later index in
    * toList and fromList, and in the list the other end of the channel builds.
    */
   public final boolean hasTimeToReadyMs;
   /**
    * A boxed Long rather than long, so null can be carried as a value in its own right.
    */
   public final Long timeToReadyMs;
   public final boolean hasTimeToFirstFrameMs;
   public final Long timeToFirstFrameMs;
   public final boolean hasRebufferCount;
   /**
    * Counts are Long like the timings, so the same toNullableLong call reads every value slot.
    */
   public final Long rebufferCount;
   public final boolean hasRebufferDurationMs;
   public final Long rebufferDurationMs;
   public final boolean hasDroppedFrames;
   public final Long droppedFrames;
   public final boolean hasDecoderResets;
   public final Long decoderResets;
   public final boolean hasBitrateBps;
   public final Long bitrateBps;
   public final boolean hasBufferedAheadMs;
   public final Long bufferedAheadMs;
   public final boolean hasLiveOffsetMs;
   public final Long liveOffsetMs;
   public final boolean hasLiveLatencyMs;
   public final Long liveLatencyMs;
   public final boolean hasReconnectCount;
   public final Long reconnectCount;
   /**
    * The position pair sits at list indexes 22 and 23.
    */
   public final boolean hasPositionMs;
   public final Long positionMs;
   /**
    * The last pair, at indexes 24 and 25, so a full list has 26 elements.
    */
   public final boolean hasBytesRead;
   public final Long bytesRead;

   /**
    * Takes each flag and its value as adjacent arguments. Nothing ties them together, so a value
    * that comes with a false flag is stored as given.
    */
   public PlaybackMetrics(boolean hasTimeToReadyMs, Long timeToReadyMs, boolean hasTimeToFirstFrameMs, Long timeToFirstFrameMs, boolean hasRebufferCount, Long rebufferCount, boolean hasRebufferDurationMs, Long rebufferDurationMs, boolean hasDroppedFrames, Long droppedFrames, boolean hasDecoderResets, Long decoderResets, boolean hasBitrateBps, Long bitrateBps, boolean hasBufferedAheadMs, Long bufferedAheadMs, boolean hasLiveOffsetMs, Long liveOffsetMs, boolean hasLiveLatencyMs, Long liveLatencyMs, boolean hasReconnectCount, Long reconnectCount, boolean hasPositionMs, Long positionMs, boolean hasBytesRead, Long bytesRead) {
      this.hasTimeToReadyMs = hasTimeToReadyMs;
      this.timeToReadyMs = timeToReadyMs;
      this.hasTimeToFirstFrameMs = hasTimeToFirstFrameMs;
      this.timeToFirstFrameMs = timeToFirstFrameMs;
      this.hasRebufferCount = hasRebufferCount;
      this.rebufferCount = rebufferCount;
      this.hasRebufferDurationMs = hasRebufferDurationMs;
      this.rebufferDurationMs = rebufferDurationMs;
      this.hasDroppedFrames = hasDroppedFrames;
      this.droppedFrames = droppedFrames;
      this.hasDecoderResets = hasDecoderResets;
      this.decoderResets = decoderResets;
      this.hasBitrateBps = hasBitrateBps;
      this.bitrateBps = bitrateBps;
      this.hasBufferedAheadMs = hasBufferedAheadMs;
      this.bufferedAheadMs = bufferedAheadMs;
      this.hasLiveOffsetMs = hasLiveOffsetMs;
      this.liveOffsetMs = liveOffsetMs;
      this.hasLiveLatencyMs = hasLiveLatencyMs;
      this.liveLatencyMs = liveLatencyMs;
      this.hasReconnectCount = hasReconnectCount;
      this.reconnectCount = reconnectCount;
      this.hasPositionMs = hasPositionMs;
      this.positionMs = positionMs;
      this.hasBytesRead = hasBytesRead;
      this.bytesRead = bytesRead;
   }

   @Override
   public final boolean equals(Object other) {
      // Only an exact PlaybackMetrics matches. Null and other classes return false before any
      // field is compared.
      if (other == null || !other.getClass().equals(PlaybackMetrics.class)) {
         return false;
      }
      if (this == other) {
         return true;
      }
      PlaybackMetrics that = (PlaybackMetrics) other;
      // Flags and values are compared separately, so two deltas with the same null value differ
      // when only one marks it as changed. The && chain stops at the first mismatch.
      return MessageUtils.equal(this.hasTimeToReadyMs, that.hasTimeToReadyMs) && MessageUtils.equal(this.timeToReadyMs, that.timeToReadyMs) && MessageUtils.equal(this.hasTimeToFirstFrameMs, that.hasTimeToFirstFrameMs) && MessageUtils.equal(this.timeToFirstFrameMs, that.timeToFirstFrameMs) && MessageUtils.equal(this.hasRebufferCount, that.hasRebufferCount) && MessageUtils.equal(this.rebufferCount, that.rebufferCount) && MessageUtils.equal(this.hasRebufferDurationMs, that.hasRebufferDurationMs) && MessageUtils.equal(this.rebufferDurationMs, that.rebufferDurationMs) && MessageUtils.equal(this.hasDroppedFrames, that.hasDroppedFrames) && MessageUtils.equal(this.droppedFrames, that.droppedFrames) && MessageUtils.equal(this.hasDecoderResets, that.hasDecoderResets) && MessageUtils.equal(this.decoderResets, that.decoderResets) && MessageUtils.equal(this.hasBitrateBps, that.hasBitrateBps) && MessageUtils.equal(this.bitrateBps, that.bitrateBps) && MessageUtils.equal(this.hasBufferedAheadMs, that.hasBufferedAheadMs) && MessageUtils.equal(this.bufferedAheadMs, that.bufferedAheadMs) && MessageUtils.equal(this.hasLiveOffsetMs, that.hasLiveOffsetMs) && MessageUtils.equal(this.liveOffsetMs, that.liveOffsetMs) && MessageUtils.equal(this.hasLiveLatencyMs, that.hasLiveLatencyMs) && MessageUtils.equal(this.liveLatencyMs, that.liveLatencyMs) && MessageUtils.equal(this.hasReconnectCount, that.hasReconnectCount) && MessageUtils.equal(this.reconnectCount, that.reconnectCount) && MessageUtils.equal(this.hasPositionMs, that.hasPositionMs) && MessageUtils.equal(this.positionMs, that.positionMs) && MessageUtils.equal(this.hasBytesRead, that.hasBytesRead) && MessageUtils.equal(this.bytesRead, that.bytesRead);
   }

   @Override
   public final int hashCode() {
      // Starts from the class's hash and folds in all 26 fields in order, so equal instances,
      // whose fields are all equal, get the same hash. Int overflow simply wraps.
      int result = PlaybackMetrics.class.hashCode();
      result = 31 * result + MessageUtils.hash(this.hasTimeToReadyMs);
      result = 31 * result + MessageUtils.hash(this.timeToReadyMs);
      result = 31 * result + MessageUtils.hash(this.hasTimeToFirstFrameMs);
      result = 31 * result + MessageUtils.hash(this.timeToFirstFrameMs);
      result = 31 * result + MessageUtils.hash(this.hasRebufferCount);
      result = 31 * result + MessageUtils.hash(this.rebufferCount);
      result = 31 * result + MessageUtils.hash(this.hasRebufferDurationMs);
      result = 31 * result + MessageUtils.hash(this.rebufferDurationMs);
      result = 31 * result + MessageUtils.hash(this.hasDroppedFrames);
      result = 31 * result + MessageUtils.hash(this.droppedFrames);
      result = 31 * result + MessageUtils.hash(this.hasDecoderResets);
      result = 31 * result + MessageUtils.hash(this.decoderResets);
      result = 31 * result + MessageUtils.hash(this.hasBitrateBps);
      result = 31 * result + MessageUtils.hash(this.bitrateBps);
      result = 31 * result + MessageUtils.hash(this.hasBufferedAheadMs);
      result = 31 * result + MessageUtils.hash(this.bufferedAheadMs);
      result = 31 * result + MessageUtils.hash(this.hasLiveOffsetMs);
      result = 31 * result + MessageUtils.hash(this.liveOffsetMs);
      result = 31 * result + MessageUtils.hash(this.hasLiveLatencyMs);
      result = 31 * result + MessageUtils.hash(this.liveLatencyMs);
      result = 31 * result + MessageUtils.hash(this.hasReconnectCount);
      result = 31 * result + MessageUtils.hash(this.reconnectCount);
      result = 31 * result + MessageUtils.hash(this.hasPositionMs);
      result = 31 * result + MessageUtils.hash(this.positionMs);
      result = 31 * result + MessageUtils.hash(this.hasBytesRead);
      result = 31 * result + MessageUtils.hash(this.bytesRead);
      return result;
   }

   @Override
   public final String toString() {
      // Prints every flag next to its value, so a null that was marked as changed can be told
      // apart from one that was not.
      return "PlaybackMetrics(hasTimeToReadyMs=" + this.hasTimeToReadyMs + ", timeToReadyMs=" + this.timeToReadyMs + ", hasTimeToFirstFrameMs=" + this.hasTimeToFirstFrameMs + ", timeToFirstFrameMs=" + this.timeToFirstFrameMs + ", hasRebufferCount=" + this.hasRebufferCount + ", rebufferCount=" + this.rebufferCount + ", hasRebufferDurationMs=" + this.hasRebufferDurationMs + ", rebufferDurationMs=" + this.rebufferDurationMs + ", hasDroppedFrames=" + this.hasDroppedFrames + ", droppedFrames=" + this.droppedFrames + ", hasDecoderResets=" + this.hasDecoderResets + ", decoderResets=" + this.decoderResets + ", hasBitrateBps=" + this.hasBitrateBps + ", bitrateBps=" + this.bitrateBps + ", hasBufferedAheadMs=" + this.hasBufferedAheadMs + ", bufferedAheadMs=" + this.bufferedAheadMs + ", hasLiveOffsetMs=" + this.hasLiveOffsetMs + ", liveOffsetMs=" + this.liveOffsetMs + ", hasLiveLatencyMs=" + this.hasLiveLatencyMs + ", liveLatencyMs=" + this.liveLatencyMs + ", hasReconnectCount=" + this.hasReconnectCount + ", reconnectCount=" + this.reconnectCount + ", hasPositionMs=" + this.hasPositionMs + ", positionMs=" + this.positionMs + ", hasBytesRead=" + this.hasBytesRead + ", bytesRead=" + this.bytesRead + ")";
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // Arrays.asList gives a fixed-size list over the arguments, and each boolean autoboxes to
      // Boolean. The codec then writes the list element by element.
      return Arrays.asList(this.hasTimeToReadyMs, this.timeToReadyMs, this.hasTimeToFirstFrameMs, this.timeToFirstFrameMs, this.hasRebufferCount, this.rebufferCount, this.hasRebufferDurationMs, this.rebufferDurationMs, this.hasDroppedFrames, this.droppedFrames, this.hasDecoderResets, this.decoderResets, this.hasBitrateBps, this.bitrateBps, this.hasBufferedAheadMs, this.bufferedAheadMs, this.hasLiveOffsetMs, this.liveOffsetMs, this.hasLiveLatencyMs, this.liveLatencyMs, this.hasReconnectCount, this.reconnectCount, this.hasPositionMs, this.positionMs, this.hasBytesRead, this.bytesRead);
   }

   /**
    * Reads the 26 elements by index and ignores any after them. A shorter list throws
    * IndexOutOfBoundsException.
    */
   public static PlaybackMetrics fromList(List<Object> list) {
      // Even indexes are cast to Boolean and unboxed into boolean parameters, so a null flag
      // throws NullPointerException. Odd indexes go through toNullableLong, so a null value stays
      // null and an Integer becomes a Long. Example: index 22 is hasPositionMs and index 23 is
      // positionMs.
      return new PlaybackMetrics(((Boolean) list.get(0)), PigeonCodec.toNullableLong(list.get(1)), ((Boolean) list.get(2)), PigeonCodec.toNullableLong(list.get(3)), ((Boolean) list.get(4)), PigeonCodec.toNullableLong(list.get(5)), ((Boolean) list.get(6)), PigeonCodec.toNullableLong(list.get(7)), ((Boolean) list.get(8)), PigeonCodec.toNullableLong(list.get(9)), ((Boolean) list.get(10)), PigeonCodec.toNullableLong(list.get(11)), ((Boolean) list.get(12)), PigeonCodec.toNullableLong(list.get(13)), ((Boolean) list.get(14)), PigeonCodec.toNullableLong(list.get(15)), ((Boolean) list.get(16)), PigeonCodec.toNullableLong(list.get(17)), ((Boolean) list.get(18)), PigeonCodec.toNullableLong(list.get(19)), ((Boolean) list.get(20)), PigeonCodec.toNullableLong(list.get(21)), ((Boolean) list.get(22)), PigeonCodec.toNullableLong(list.get(23)), ((Boolean) list.get(24)), PigeonCodec.toNullableLong(list.get(25)));
   }
}
