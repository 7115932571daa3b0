package app.playback;

import app.util.ChunkWriter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Wraps a response source and adds every positive read count to the owner's shared byte total.
 */
public final class ByteCountingSource extends t3.k_2 {
   public final MediaHttpClient owner;

   public ByteCountingSource(MediaHttpClient owner, t3.i_2 source) {
      super(source);
      this.owner = owner;
   }

   @Override
   public final long o(long byteCount, t3.g_2 sink) {
      N2.Intrinsics.e("sink", sink);
      // Reads at most 8192 bytes per call regardless of the requested byte count.
      long read = k.o(8192L, sink);
      ChunkWriter counter = owner.byteCounter;
      // End of stream (-1) and zero reads leave the total unchanged.
      if (read > 0L) {
         AtomicLong total = (AtomicLong)counter.value;
         AddAmount increment = new AddAmount(read);
         total.updateAndGet(increment);
         return read;
      } else {
         return read;
      }
   }
}
