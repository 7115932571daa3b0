/*
 * A Function0 that copies up to length bytes from an RtmpConnection into buffer at offset and
 * returns the count. The connection's pendingData and pendingIndex carry a partly read chunk from
 * one call to the next. The outgoing queue is drained before readMessage is called. Each call
 * reads from at most one chunk, so it can return fewer bytes than requested.
 */
package app.playback;

import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function0;

public final class PcmReader implements Function0 {
   public final RtmpConnection source;
   public final int length;
   public final byte[] buffer;
   public final int offset;

   public PcmReader(RtmpConnection source, int length, byte[] buffer, int offset) {
      this.source = source;
      this.length = length;
      this.buffer = buffer;
      this.offset = offset;
   }

   @Override
   public final Object invoke() {
      RtmpConnection source = this.source;
      source.checkAlive();
      ArrayDeque pending = source.outgoing;
      int length = this.length;
      int copied = 0;
      if (length != 0) {
         byte[] chunk;
         // take queued chunks first, read a new one only when none is left
         while (true) {
            chunk = source.pendingData;
            if (chunk != null) {
               break;
            }

            source.pendingData = !pending.isEmpty() ? (byte[])pending.removeFirst() : source.readMessage();
            source.pendingIndex = 0;
         }

         copied = Math.min(length, chunk.length - source.pendingIndex);
         int from = source.pendingIndex;
         System.arraycopy(chunk, from, this.buffer, this.offset, copied);
         // A 100-byte chunk read with length 60 copies 60 and keeps index 60; the next call copies
         // the last 40 and clears the chunk. An empty chunk copies 0 and is cleared at once.
         if ((source.pendingIndex += copied) == chunk.length) {
            source.pendingData = null;
            source.pendingIndex = 0;
         }
      }

      return copied;
   }
}
