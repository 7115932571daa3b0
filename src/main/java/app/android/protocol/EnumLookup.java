/*
 * Maps Pigeon wire integers back to enum constants for seventeen enum types. ofRaw picks a
 * constant array by the kind fixed at construction, then scans it with rawOf, which reads each
 * constant's raw or value field. Each enum's Companion holds a lookup with its own kind; for
 * example, AudioPolicy uses 0 and AssessmentOutcome uses 12. A lookup is a linear scan over that
 * enum's constants.
 */
package app.android.protocol;

/**
 * The companion shared by the Pigeon enums; the int picks the enum. ofRaw maps a wire value back
 * to its constant, or null when no constant has it.
 */
public final class EnumLookup {
   public final int kind;

   public EnumLookup(int kind) {
      this.kind = kind;
   }

   public final Object ofRaw(int raw) {
      Object[] values;
      switch (this.kind) {
         case 0:
            values = AudioPolicy.values();
            break;
         case 1:
            values = ContainerFormat.values();
            break;
         case 2:
            values = NetworkPolicyKind.values();
            break;
         case 3:
            values = AndroidSoftwareFallbackPolicy.values();
            break;
         case 4:
            values = AndroidDecoderType.values();
            break;
         case 5:
            values = AndroidDecoderPolicy.values();
            break;
         case 6:
            values = EngineKind.values();
            break;
         case 7:
            values = ErrorCategory.values();
            break;
         case 8:
            values = ErrorScope.values();
            break;
         case 9:
            values = BufferKind.values();
            break;
         case 10:
            values = PlaybackStatus.values();
            break;
         case 11:
            values = LivePlaybackMode.values();
            break;
         case 12:
            values = AssessmentOutcome.values();
            break;
         case 13:
            values = PlaybackFeature.values();
            break;
         case 14:
            values = AndroidSourceKind.values();
            break;
         case 15:
            values = PlaybackMode.values();
            break;
         // Any kind outside 0 to 15 falls through to TrackKind, so an unlisted kind gives
         // TrackKind lookups rather than an error.
         default:
            values = TrackKind.values();
            break;
      }
      // The scan compares wire values, not ordinals. The first constant whose raw matches wins,
      // and a raw that no constant carries returns null. For example, kind 12 with raw 2 returns
      // AssessmentOutcome.INCOMPATIBLE, and raw 3 returns null.
      for (Object value : values) {
         if (rawOf((Enum)value) == raw) {
            return value;
         }
      }
      return null;
   }

   /**
    * The wire value of any Pigeon enum constant: its raw or value field.
    */
   public static int rawOf(Enum value) {
      // Some enums expose their wire value as raw and others as value, which is why each type is
      // tested by name. A new Pigeon enum needs a branch here as well as a case in ofRaw;
      // otherwise rawOf throws IllegalArgumentException for its constants.
      if (value instanceof AndroidSoftwareFallbackPolicy) {
         return ((AndroidSoftwareFallbackPolicy)value).raw;
      } else if (value instanceof AndroidDecoderType) {
         return ((AndroidDecoderType)value).raw;
      } else if (value instanceof AndroidDecoderPolicy) {
         return ((AndroidDecoderPolicy)value).raw;
      } else if (value instanceof AndroidSourceKind) {
         return ((AndroidSourceKind)value).raw;
      } else if (value instanceof EngineKind) {
         return ((EngineKind)value).value;
      } else if (value instanceof ErrorCategory) {
         return ((ErrorCategory)value).value;
      } else if (value instanceof ErrorScope) {
         return ((ErrorScope)value).value;
      } else if (value instanceof PlaybackMode) {
         return ((PlaybackMode)value).value;
      } else if (value instanceof TrackKind) {
         return ((TrackKind)value).value;
      } else if (value instanceof AudioPolicy) {
         return ((AudioPolicy)value).raw;
      } else if (value instanceof ContainerFormat) {
         return ((ContainerFormat)value).raw;
      } else if (value instanceof NetworkPolicyKind) {
         return ((NetworkPolicyKind)value).raw;
      } else if (value instanceof BufferKind) {
         return ((BufferKind)value).raw;
      } else if (value instanceof PlaybackStatus) {
         return ((PlaybackStatus)value).raw;
      } else if (value instanceof LivePlaybackMode) {
         return ((LivePlaybackMode)value).raw;
      } else if (value instanceof AssessmentOutcome) {
         return ((AssessmentOutcome)value).raw;
      } else if (value instanceof PlaybackFeature) {
         return ((PlaybackFeature)value).raw;
      }
      throw new IllegalArgumentException("Not a Pigeon enum: " + value);
   }
}
