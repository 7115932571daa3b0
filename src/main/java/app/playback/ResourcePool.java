/*
 * One shared instance holds a lock object, an insertion-ordered entry map, a byte total and a
 * count, all starting empty or zero.
 */
package app.playback;

import kotlin.collections.ArrayDeque;
import java.util.LinkedHashMap;

public final class ResourcePool {
   public static final ResourcePool instance = new ResourcePool();
   public final Object lock = new Object();
   public final LinkedHashMap entries = new LinkedHashMap();
   public long totalBytes;
   public int count;

   public ResourcePool() {
      new ArrayDeque();
   }
}
