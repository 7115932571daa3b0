/*
 * Holds a network policy as a kind plus six optional tuning values covering timeouts, retries and
 * redirects. It converts to and from the seven-element list the Pigeon channel carries, in
 * declaration order, with kind at 0 and maxRedirects at 6. equals and hashCode cover all seven
 * fields through MessageUtils, so two policies match only when the kind and every tuning value
 * match.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

/**
 * Network policy of a source. A PLATFORM_DEFAULT policy leaves every tuning field null; a MANAGED one sets them all.
 */
public final class NetworkPolicy {
   public final NetworkPolicyKind kind;
   /**
    * Each tuning value is a boxed Long so it can be absent. This class checks no range, so zero or
    * negative values pass through unchanged.
    */
   public final Long connectTimeoutMs;
   public final Long readTimeoutMs;
   public final Long maxRetries;
   public final Long minRetryDelayMs;
   public final Long maxRetryDelayMs;
   public final Long maxRedirects;

   public NetworkPolicy(NetworkPolicyKind kind, Long connectTimeoutMs, Long readTimeoutMs, Long maxRetries, Long minRetryDelayMs, Long maxRetryDelayMs, Long maxRedirects) {
      this.kind = kind;
      this.connectTimeoutMs = connectTimeoutMs;
      this.readTimeoutMs = readTimeoutMs;
      this.maxRetries = maxRetries;
      this.minRetryDelayMs = minRetryDelayMs;
      this.maxRetryDelayMs = maxRetryDelayMs;
      this.maxRedirects = maxRedirects;
   }

   @Override
   public final boolean equals(Object other) {
      // The exact-class comparison rejects null and any other type before the cast, so the cast
      // below cannot fail.
      if (other == null || !other.getClass().equals(NetworkPolicy.class)) {
         return false;
      }
      if (this == other) {
         return true;
      }
      NetworkPolicy that = (NetworkPolicy) other;
      return MessageUtils.equal(this.kind, that.kind) && MessageUtils.equal(this.connectTimeoutMs, that.connectTimeoutMs) && MessageUtils.equal(this.readTimeoutMs, that.readTimeoutMs) && MessageUtils.equal(this.maxRetries, that.maxRetries) && MessageUtils.equal(this.minRetryDelayMs, that.minRetryDelayMs) && MessageUtils.equal(this.maxRetryDelayMs, that.maxRetryDelayMs) && MessageUtils.equal(this.maxRedirects, that.maxRedirects);
   }

   @Override
   public final int hashCode() {
      // Folding seven fields multiplies the class hash by 31 to the seventh power and adds the
      // weighted field hashes, wrapping on int overflow. Keep the field order in step with equals
      // and toList.
      int result = NetworkPolicy.class.hashCode();
      result = 31 * result + MessageUtils.hash(this.kind);
      result = 31 * result + MessageUtils.hash(this.connectTimeoutMs);
      result = 31 * result + MessageUtils.hash(this.readTimeoutMs);
      result = 31 * result + MessageUtils.hash(this.maxRetries);
      result = 31 * result + MessageUtils.hash(this.minRetryDelayMs);
      result = 31 * result + MessageUtils.hash(this.maxRetryDelayMs);
      result = 31 * result + MessageUtils.hash(this.maxRedirects);
      return result;
   }

   @Override
   public final String toString() {
      return "NetworkPolicy(kind=" + this.kind + ", connectTimeoutMs=" + this.connectTimeoutMs + ", readTimeoutMs=" + this.readTimeoutMs + ", maxRetries=" + this.maxRetries + ", minRetryDelayMs=" + this.minRetryDelayMs + ", maxRetryDelayMs=" + this.maxRetryDelayMs + ", maxRedirects=" + this.maxRedirects + ")";
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.kind, this.connectTimeoutMs, this.readTimeoutMs, this.maxRetries, this.minRetryDelayMs, this.maxRetryDelayMs, this.maxRedirects);
   }

   public static NetworkPolicy fromList(List<Object> list) {
      // Slot 0 is cast to NetworkPolicyKind, and slots 1 to 6 are converted with
      // PigeonCodec.toNullableLong rather than cast. The list must hold at least seven elements,
      // or get throws IndexOutOfBoundsException.
      return new NetworkPolicy((NetworkPolicyKind) list.get(0), PigeonCodec.toNullableLong(list.get(1)), PigeonCodec.toNullableLong(list.get(2)), PigeonCodec.toNullableLong(list.get(3)), PigeonCodec.toNullableLong(list.get(4)), PigeonCodec.toNullableLong(list.get(5)), PigeonCodec.toNullableLong(list.get(6)));
   }
}
