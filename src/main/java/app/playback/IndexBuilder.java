package app.playback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import okhttp3.HttpUrl;

/**
 * Maps every entry of each multi-entry group to that group. A group holds 1 to 128 entries, an
 * entry may belong to one group only, the index holds at most 100000 entries, and the indexed
 * entries' lengths add up to at most 4194304.
 */
public final class IndexBuilder {
   public volatile Map index;

   public final void buildIndex(ArrayList groups) {
      LinkedHashMap out = new LinkedHashMap();
      int size = groups.size();
      long totalBytes = 0L;
      int i = 0;
      while (i < size) {
         Object element = groups.get(i);
         i++;
         List group = (List) element;
         int groupSize = group.size();
         // Rejects empty groups and groups over 128 entries, for example size 129.
         if (1 > groupSize || groupSize >= 129) {
            throw new IllegalArgumentException("Failed requirement.");
         }
         ArrayList normalized = new ArrayList(CollectionsKt.collectionSizeOrDefault(group, 10));
         Iterator iterator = group.iterator();
         // Rebuild each entry with its h component cleared.
         while (iterator.hasNext()) {
            HttpUrl.Builder builder = ((HttpUrl) iterator.next()).newBuilder();
            builder.fragment(null);
            normalized.add(builder.build());
         }
         List members = Collections.unmodifiableList(CollectionsKt.distinct(normalized));
         // Singleton groups are skipped and never indexed.
         if (members.size() != 1) {
            for (HttpUrl key : (List<HttpUrl>) members) {
               List existing = (List) out.get(key);
               // An entry already mapped to a different group fails; the same group repeated is
               // accepted.
               if (existing != null && !existing.equals(members)) {
                  throw new IllegalArgumentException("Failed requirement.");
               }
               if (existing == null) {
                  if (out.size() >= 100000) {
                     throw new IllegalArgumentException("Failed requirement.");
                  }
                  // Only newly added keys count toward the byte limit, so repeats are not counted
                  // twice.
                  totalBytes += (long) key.toString().length();
                  if (totalBytes > 4194304) {
                     throw new IllegalArgumentException("Failed requirement.");
                  }
                  out.put(key, members);
               }
            }
         }
      }
      // Published only after every group passes, so a failure leaves the earlier index in place.
      this.index = Collections.unmodifiableMap(out);
   }

   /**
    * The alternates of a URL: its group when the URL (fragment cleared) is indexed, else the URL
    * alone.
    */
   public final List candidatesFor(HttpUrl url) {
      HttpUrl.Builder builder = url.newBuilder();
      builder.fragment(null);
      HttpUrl key = builder.build();
      Map current = this.index;
      List group = current != null ? (List) current.get(key) : null;
      return group != null ? group : Collections.singletonList(url);
   }
}
