/*
 * An immutable reply describing a newly opened player. The codec sends it under code 191 (146 +
 * 45) as a nine-element list in declaration order. Its last three fields are nested messages, each
 * with its own code inside that list.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

/**
 * Reply to open: versions, the new player id and texture, the plugin name and version, capabilities, initial state and DRM support.
 */
public final class PlayerSnapshot {
   public final long protocolVersion;
   public final long schemaMajor;
   public final String playerId;
   /**
    * A primitive long, so a reply always has a texture id; fromList throws when element 3 is null.
    */
   public final long textureId;
   public final String pluginName;
   public final String pluginVersion;
   public final Capabilities capabilities;
   public final AndroidStateMessage state;
   public final AndroidDrmSupportMessage drmSupport;

   public PlayerSnapshot(long protocolVersion, long schemaMajor, String playerId, long textureId, String pluginName, String pluginVersion, Capabilities capabilities, AndroidStateMessage state, AndroidDrmSupportMessage drmSupport) {
      this.protocolVersion = protocolVersion;
      this.schemaMajor = schemaMajor;
      this.playerId = playerId;
      this.textureId = textureId;
      this.pluginName = pluginName;
      this.pluginVersion = pluginVersion;
      this.capabilities = capabilities;
      this.state = state;
      this.drmSupport = drmSupport;
   }

   @Override
   public final boolean equals(Object other) {
      // Only an exact PlayerSnapshot matches. Null and other classes return false before any field
      // is read.
      if (other == null || !other.getClass().equals(PlayerSnapshot.class)) {
         return false;
      }
      if (this == other) {
         return true;
      }
      PlayerSnapshot that = (PlayerSnapshot) other;
      // All nine fields take part, including the three nested messages, and the chain stops at the
      // first mismatch.
      return MessageUtils.equal(this.protocolVersion, that.protocolVersion) && MessageUtils.equal(this.schemaMajor, that.schemaMajor) && MessageUtils.equal(this.playerId, that.playerId) && MessageUtils.equal(this.textureId, that.textureId) && MessageUtils.equal(this.pluginName, that.pluginName) && MessageUtils.equal(this.pluginVersion, that.pluginVersion) && MessageUtils.equal(this.capabilities, that.capabilities) && MessageUtils.equal(this.state, that.state) && MessageUtils.equal(this.drmSupport, that.drmSupport);
   }

   @Override
   public final int hashCode() {
      // Seeded with the class's hash and folded over the nine fields in the same order as equals,
      // so equal snapshots hash alike.
      int result = PlayerSnapshot.class.hashCode();
      result = 31 * result + MessageUtils.hash(this.protocolVersion);
      result = 31 * result + MessageUtils.hash(this.schemaMajor);
      result = 31 * result + MessageUtils.hash(this.playerId);
      result = 31 * result + MessageUtils.hash(this.textureId);
      result = 31 * result + MessageUtils.hash(this.pluginName);
      result = 31 * result + MessageUtils.hash(this.pluginVersion);
      result = 31 * result + MessageUtils.hash(this.capabilities);
      result = 31 * result + MessageUtils.hash(this.state);
      result = 31 * result + MessageUtils.hash(this.drmSupport);
      return result;
   }

   @Override
   public final String toString() {
      return "PlayerSnapshot(protocolVersion=" + this.protocolVersion + ", schemaMajor=" + this.schemaMajor + ", playerId=" + this.playerId + ", textureId=" + this.textureId + ", pluginName=" + this.pluginName + ", pluginVersion=" + this.pluginVersion + ", capabilities=" + this.capabilities + ", state=" + this.state + ", drmSupport=" + this.drmSupport + ")";
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.protocolVersion, this.schemaMajor, this.playerId, this.textureId, this.pluginName, this.pluginVersion, this.capabilities, this.state, this.drmSupport);
   }

   public static PlayerSnapshot fromList(List<Object> list) {
      // Elements 0, 1 and 3 are read with toLong and must be non-null numbers. Elements 6 to 8 are
      // already objects, because the codec decoded them from their own codes first: 190 for
      // Capabilities, 164 for AndroidStateMessage and 151 for AndroidDrmSupportMessage. A list
      // with fewer than nine elements throws IndexOutOfBoundsException.
      return new PlayerSnapshot(PigeonCodec.toLong(list.get(0)), PigeonCodec.toLong(list.get(1)), (String) list.get(2), PigeonCodec.toLong(list.get(3)), (String) list.get(4), (String) list.get(5), (Capabilities) list.get(6), (AndroidStateMessage) list.get(7), (AndroidDrmSupportMessage) list.get(8));
   }
}
