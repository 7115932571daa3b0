/*
 * Describes a media source by kind, locator, playback mode, container format, HTTP request,
 * network policy and DRM configuration, and converts it to and from a seven-element channel list.
 * No field is null-checked, so any of them may be null. The nested request and DRM messages each
 * occupy a single list slot. equals, hashCode, toString, toList and fromList all follow the
 * declaration order, which fixes what list indices 0 to 6 mean.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidSourceMessage {
   public final AndroidSourceKind kind;
   public final String locator;
   public final PlaybackMode intent;
   public final ContainerFormat format;
   public final HttpRequestMessage request;
   public final NetworkPolicy networkPolicy;
   public final AndroidDrmConfigMessage drm;

   public AndroidSourceMessage(AndroidSourceKind kind, String locator, PlaybackMode intent, ContainerFormat format, HttpRequestMessage request, NetworkPolicy networkPolicy, AndroidDrmConfigMessage drm) {
      this.kind = kind;
      this.locator = locator;
      this.intent = intent;
      this.format = format;
      this.request = request;
      this.networkPolicy = networkPolicy;
      this.drm = drm;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // An exact class match is required. The seven fields are compared from kind to drm, and the
      // first one that differs returns false without checking the rest.
      if (other != null && other.getClass().equals(AndroidSourceMessage.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidSourceMessage that = (AndroidSourceMessage)other;
            if (MessageUtils.equal(this.kind, that.kind)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.locator, that.locator)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.intent, that.intent)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.format, that.format)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.request, that.request)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.networkPolicy, that.networkPolicy)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.drm, that.drm)) {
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
      // The first five field hashes go into locals. The result still matches folding all seven
      // inline in declaration order.
      int classHash = AndroidSourceMessage.class.hashCode();
      int kindHash = MessageUtils.hash(this.kind);
      int locatorHash = MessageUtils.hash(this.locator);
      int intentHash = MessageUtils.hash(this.intent);
      int formatHash = MessageUtils.hash(this.format);
      int requestHash = MessageUtils.hash(this.request);
      // networkPolicy and drm are folded in last, directly in the expression. Swapping any two
      // terms here would change the hash of almost every source.
      return ((((((classHash * 31 + kindHash) * 31 + locatorHash) * 31 + intentHash) * 31 + formatHash) * 31 + requestHash) * 31 + MessageUtils.hash(this.networkPolicy)) * 31
         + MessageUtils.hash(this.drm);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidSourceMessage(kind=");
      builder.append(this.kind);
      builder.append(", locator=");
      builder.append(this.locator);
      builder.append(", intent=");
      builder.append(this.intent);
      builder.append(", format=");
      builder.append(this.format);
      builder.append(", request=");
      builder.append(this.request);
      builder.append(", networkPolicy=");
      builder.append(this.networkPolicy);
      builder.append(", drm=");
      builder.append(this.drm);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // Enum values and nested messages go into the list as the objects themselves, one per slot,
      // in declaration order.
      return Arrays.asList(this.kind, this.locator, this.intent, this.format, this.request, this.networkPolicy, this.drm);
   }

   public static AndroidSourceMessage fromList(List<Object> list) {
      // Each index is cast to its declared type, so a value of another type throws
      // ClassCastException. Index 6 must hold an AndroidDrmConfigMessage or null.
      return new AndroidSourceMessage((AndroidSourceKind) list.get(0), (String) list.get(1), (PlaybackMode) list.get(2), (ContainerFormat) list.get(3), (HttpRequestMessage) list.get(4), (NetworkPolicy) list.get(5), (AndroidDrmConfigMessage) list.get(6));
   }
}
