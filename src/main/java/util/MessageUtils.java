/*
 * Compares and hashes message fields by content, and supplies the fixed steps messages use to fold
 * field hashes and build their toString text. equal and hash call themselves on every element, so
 * nested lists, maps and arrays match at each level. A message hash chains one mix or combine call
 * per field. startWithLong opens a builder that appendLongAndBuild or appendAndBuild closes.
 */
package util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Pigeon messages' deep-equality and deep-hash helper, with the hash and toString steps that
 * the messages share. Arrays and lists compare by content, maps by entry, everything
 * else with equals; hash(x) is consistent with equal(x, y), and null hashes to 0.
 */
public final class MessageUtils {
   private MessageUtils() {
   }

   public static boolean equal(Object a, Object b) {
      // The same reference, including both null, is equal at once; after that a single null can
      // never equal anything.
      if (a == b) {
         return true;
      }
      if (a == null || b == null) {
         return false;
      }
      if (a instanceof byte[] && b instanceof byte[]) {
         return Arrays.equals((byte[])a, (byte[])b);
      }
      if (a instanceof int[] && b instanceof int[]) {
         return Arrays.equals((int[])a, (int[])b);
      }
      if (a instanceof long[] && b instanceof long[]) {
         return Arrays.equals((long[])a, (long[])b);
      }
      if (a instanceof double[] && b instanceof double[]) {
         return Arrays.equals((double[])a, (double[])b);
      }
      // Elements compare through equal itself, so arrays nested inside them also compare by
      // content.
      if (a instanceof Object[] && b instanceof Object[]) {
         Object[] left = (Object[])a;
         Object[] right = (Object[])b;
         if (left.length != right.length) {
            return false;
         }
         for (int i = 0; i < left.length; i++) {
            if (!equal(left[i], right[i])) {
               return false;
            }
         }
         return true;
      }
      if (a instanceof List && b instanceof List) {
         List left = (List)a;
         List right = (List)b;
         if (left.size() != right.size()) {
            return false;
         }
         // Both iterators advance together; the size check above means ri never runs out before
         // li.
         Iterator li = left.iterator();
         Iterator ri = right.iterator();
         while (li.hasNext()) {
            if (!equal(li.next(), ri.next())) {
               return false;
            }
         }
         return true;
      }
      if (a instanceof Map && b instanceof Map) {
         Map left = (Map)a;
         Map right = (Map)b;
         if (left.size() != right.size()) {
            return false;
         }
         // Each left entry needs its key in right, found by right's own lookup and not by equal,
         // and a deep-equal value; equal sizes make this cover all of right.
         for (Object o : left.entrySet()) {
            Map.Entry entry = (Map.Entry)o;
            if (!right.containsKey(entry.getKey()) || !equal(entry.getValue(), right.get(entry.getKey()))) {
               return false;
            }
         }
         return true;
      }
      // Anything else, strings and boxed numbers included, uses its own equals, so Long 1 and
      // Integer 1 are not equal.
      return a.equals(b);
   }

   public static int hash(Object value) {
      if (value == null) {
         return 0;
      }
      if (value instanceof byte[]) {
         return Arrays.hashCode((byte[])value);
      }
      if (value instanceof int[]) {
         return Arrays.hashCode((int[])value);
      }
      if (value instanceof long[]) {
         return Arrays.hashCode((long[])value);
      }
      if (value instanceof double[]) {
         return Arrays.hashCode((double[])value);
      }
      if (value instanceof Object[]) {
         // This is the same fold as List.hashCode over the hash of each item: for a list of 1L and
         // 2L it gives 31 * (31 * 1 + 1) + 2 = 994.
         int result = 1;
         for (Object item : (Object[])value) {
            result = 31 * result + hash(item);
         }
         return result;
      }
      if (value instanceof List) {
         int result = 1;
         for (Object item : (List)value) {
            result = 31 * result + hash(item);
         }
         return result;
      }
      if (value instanceof Map) {
         // Entry hashes are summed, so the order of the entries does not matter.
         int result = 0;
         for (Object o : ((Map)value).entrySet()) {
            Map.Entry entry = (Map.Entry)o;
            // For the entry "a" to null this adds 97 ^ 0 = 97.
            result += hash(entry.getKey()) ^ hash(entry.getValue());
         }
         return result;
      }
      return value.hashCode();
   }

   // Hash steps the messages share: (acc + hash of the field) * multiplier.

   public static int mixLong(long value, int acc, int multiplier) {
      // For acc 0 and multiplier 31, value 5L gives (0 + 5) * 31 = 155; a sum past int range wraps
      // without error.
      return (acc + Long.hashCode(value)) * multiplier;
   }

   public static int mixString(int acc, int multiplier, String value) {
      // A null string adds 0, the same as a null Long in mixNullableLong.
      return (acc + (value == null ? 0 : value.hashCode())) * multiplier;
   }

   public static int mixBoolean(int acc, int multiplier, boolean value) {
      return (acc + Boolean.hashCode(value)) * multiplier;
   }

   public static int mixObject(Object value, int acc, int multiplier) {
      return (acc + hash(value)) * multiplier;
   }

   public static int mixNullableLong(Long value, int acc, int multiplier) {
      return (acc + (value == null ? 0 : value.hashCode())) * multiplier;
   }

   public static int combine(int value, int acc, int multiplier) {
      // combine and combineInt compute the same thing, since Integer.hashCode is the value itself;
      // all three parameters are int, so swapped arguments still compile and give a different
      // hash.
      return (acc + Integer.hashCode(value)) * multiplier;
   }

   public static int combineInt(int value, int acc, int multiplier) {
      return (acc + Integer.hashCode(value)) * multiplier;
   }

   public static int combineString(int acc, int multiplier, String value) {
      return (acc + (value == null ? 0 : value.hashCode())) * multiplier;
   }

   // toString steps the messages share.

   public static StringBuilder startWithLong(String prefix, long value, String next) {
      // The builder comes back still open; one of the two build methods below appends the last
      // value and suffix and yields the string.
      StringBuilder builder = new StringBuilder(prefix);
      builder.append(value);
      builder.append(next);
      return builder;
   }

   public static String appendLongAndBuild(StringBuilder builder, long value, String suffix) {
      builder.append(value);
      builder.append(suffix);
      return builder.toString();
   }

   public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
      // A null value is appended as the text null, as StringBuilder does.
      builder.append(value);
      builder.append(suffix);
      return builder.toString();
   }
}
