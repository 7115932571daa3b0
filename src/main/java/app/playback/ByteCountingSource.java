/*
 * Okio source wrapper that passes every read through to the wrapped source and adds each positive
 * byte count to the owning client's shared byte counter.
 */
package app.playback;

import app.playback.ByteCounter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public final class ByteCountingSource extends ForwardingSource {
   public final MediaHttpClient owner;

   public ByteCountingSource(MediaHttpClient owner, Source source) {
      super(source);
      this.owner = owner;
   }

   @Override
   public final long read(Buffer sink, long byteCount) throws IOException {
      Intrinsics.checkNotNullParameter(sink, "sink");
      long read = delegate().read(sink, byteCount);
      ByteCounter counter = owner.byteCounter;
      // A read returns -1 at end of stream and may return 0, so only positive counts are added.
      // The value is returned unchanged either way.
      if (read > 0L) {
         AtomicLong total = (AtomicLong)counter.counter;
         AddAmount increment = new AddAmount(read);
         // The addition goes through AtomicLong.updateAndGet, so it is applied atomically even
         // when several responses share one counter.
         total.updateAndGet(increment);
         return read;
      } else {
         return read;
      }
   }
}
