/*
 * Encodes and decodes the player's channel messages on top of the standard Flutter codec by giving
 * each enum and each data class its own one-byte type code. On write, enums are tried first
 * against every lookup, then the data classes one at a time; the code is followed by the enum's
 * raw number or by the class's list, and any other value goes to the standard codec. On read, the
 * type byte is masked to 0 to 255. Codes 129 to 145 go back to enum constants through the same
 * lookup table, codes 146 to 191 go through each class's fromList, and every other code goes to
 * the standard codec. Read and write must pair each code with the same type, so the table, the
 * switch and the instanceof chain have to change together.
 */
package app.android.protocol;

import io.flutter.plugin.common.StandardMessageCodec;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The Pigeon codec of the player plugin's channels: the standard codec plus one type byte per enum
 * (sent as its raw value) and per data class (sent as its list form, fields in declaration order).
 * Enums take the codes from 129 in the order of their lookup kinds, the data classes the codes after.
 */
public final class PigeonCodec extends StandardMessageCodec {
   /**
    * The class has no instance state, only the static tables below, so one instance is enough for
    * any number of channels.
    */
   public static final PigeonCodec INSTANCE = new PigeonCodec();

   /**
    * Each enum's lookup, at its kind, so code 129 + kind reads that enum.
    */
   static final EnumLookup[] ENUM_LOOKUPS = {AudioPolicy.Companion, ContainerFormat.Companion, NetworkPolicyKind.Companion, AndroidSoftwareFallbackPolicy.Companion, AndroidDecoderType.Companion, AndroidDecoderPolicy.Companion, EngineKind.LOOKUP, ErrorCategory.LOOKUP, ErrorScope.LOOKUP, BufferKind.Companion, PlaybackStatus.Companion, LivePlaybackMode.Companion, AssessmentOutcome.Companion, PlaybackFeature.Companion, AndroidSourceKind.Companion, PlaybackMode.LOOKUP, TrackKind.LOOKUP};

   /**
    * 146 is 129 plus the 17 lookups, the first code after the enum range. If a lookup were added
    * and this stayed at 146, the new enum's code would be read as AndroidCreateRequest. With 46
    * classes the highest code is 191, which still fits in one unsigned byte.
    */
   static final int FIRST_CLASS_CODE = 146;

   /**
    * The standard codec reads the type byte and calls this for each value; the codes added here
    * are handled first.
    */
   @Override
   protected Object readValueOfType(byte type, ByteBuffer buffer) {
      // Java bytes are signed, so code 129 arrives as -127. Masking with 0xFF restores 129, so the
      // range check and the switch both see the unsigned value.
      int code = type & 0xFF;
      if (code >= 129 && code < FIRST_CLASS_CODE) {
         // An enum's payload is its raw number, written as an ordinary standard value right after
         // the type byte.
         Object raw = readValue(buffer);
         // A null payload stays null and never reaches ofRaw. Number.intValue accepts an Integer
         // or a Long alike. Example: code 131 selects ENUM_LOOKUPS[2], NetworkPolicyKind's lookup,
         // and a raw 1 is resolved by that lookup.
         return raw == null ? null : ENUM_LOOKUPS[code - 129].ofRaw(((Number) raw).intValue());
      }
      // Subtracting FIRST_CLASS_CODE turns 146 into case 0. Codes below 129, such as the standard
      // codec's own types, give negative numbers, and codes above 191 give numbers past 45; both
      // reach the default branch.
      switch (code - FIRST_CLASS_CODE) {
         // Each case reads the next value, which must be the list the matching toList produced,
         // and passes it to that class's fromList. The case number must equal the offset the write
         // branch below uses for the same class.
         case 0:
            return AndroidCreateRequest.fromList((List) readValue(buffer));
         case 1:
            return AndroidDrmConfigMessage.fromList((List) readValue(buffer));
         case 2:
            return AndroidDrmExchangeId.fromList((List) readValue(buffer));
         case 3:
            return AndroidDrmLicenseReply.fromList((List) readValue(buffer));
         case 4:
            return AndroidDrmLicenseRequest.fromList((List) readValue(buffer));
         case 5:
            return AndroidDrmSupportMessage.fromList((List) readValue(buffer));
         case 6:
            return AndroidDvrWindowMessage.fromList((List) readValue(buffer));
         case 7:
            return AndroidPlayerOptionsMessage.fromList((List) readValue(buffer));
         case 8:
            return AndroidProtectedSurfaceMessage.fromList((List) readValue(buffer));
         case 9:
            return AndroidProtectedViewAck.fromList((List) readValue(buffer));
         case 10:
            return AndroidProtectedViewCommand.fromList((List) readValue(buffer));
         case 11:
            return AndroidRetryScheduledMessage.fromList((List) readValue(buffer));
         case 12:
            return AndroidSeekCommand.fromList((List) readValue(buffer));
         case 13:
            return AndroidSessionCommand.fromList((List) readValue(buffer));
         case 14:
            return AndroidSizeMessage.fromList((List) readValue(buffer));
         case 15:
            return AndroidSourceMessage.fromList((List) readValue(buffer));
         case 16:
            return AndroidSpeedCommand.fromList((List) readValue(buffer));
         case 17:
            return AndroidStateDeltaMessage.fromList((List) readValue(buffer));
         case 18:
            return AndroidStateMessage.fromList((List) readValue(buffer));
         case 19:
            return EngineChangedMessage.fromList((List) readValue(buffer));
         case 20:
            return FailureMessage.fromList((List) readValue(buffer));
         case 21:
            return FirstFrameMessage.fromList((List) readValue(buffer));
         case 22:
            return HttpRequestMessage.fromList((List) readValue(buffer));
         case 23:
            return LivePlaybackModeCommand.fromList((List) readValue(buffer));
         case 24:
            return LivePlaybackModeReply.fromList((List) readValue(buffer));
         case 25:
            return LivePlaybackStateMessage.fromList((List) readValue(buffer));
         case 26:
            return LoadOptionsMessage.fromList((List) readValue(buffer));
         case 27:
            return LoadReply.fromList((List) readValue(buffer));
         case 28:
            return TimelineMessage.fromList((List) readValue(buffer));
         case 29:
            return TrackCommand.fromList((List) readValue(buffer));
         case 30:
            return TrackMessage.fromList((List) readValue(buffer));
         case 31:
            return VideoConstraintsCommand.fromList((List) readValue(buffer));
         case 32:
            return VideoConstraintsMessage.fromList((List) readValue(buffer));
         case 33:
            return VideoGeometryMessage.fromList((List) readValue(buffer));
         case 34:
            return VideoSelectionMessage.fromList((List) readValue(buffer));
         case 35:
            return VideoTrackCommand.fromList((List) readValue(buffer));
         case 36:
            return Metrics.fromList((List) readValue(buffer));
         case 37:
            return NetworkPolicy.fromList((List) readValue(buffer));
         case 38:
            return BufferStrategy.fromList((List) readValue(buffer));
         case 39:
            return PlaybackMetrics.fromList((List) readValue(buffer));
         case 40:
            return AndroidLoadRequest.fromList((List) readValue(buffer));
         case 41:
            return AndroidAssessRequest.fromList((List) readValue(buffer));
         case 42:
            return Assessment.fromList((List) readValue(buffer));
         case 43:
            return PlaybackFailedMessage.fromList((List) readValue(buffer));
         case 44:
            return Capabilities.fromList((List) readValue(buffer));
         // PlayerSnapshot has the highest code, 146 + 45 = 191.
         case 45:
            return PlayerSnapshot.fromList((List) readValue(buffer));
         // Any other code goes to the standard codec, which rejects codes it does not define
         // itself with an IllegalArgumentException.
         default:
            return super.readValueOfType(type, buffer);
      }
   }

   /**
    * The standard codec sends every value through here, including each element of a list. So the
    * nested enums and data classes inside the lists written below are encoded here too.
    */
   @Override
   protected void writeValue(ByteArrayOutputStream stream, Object value) {
      // Enums are checked before the data classes. An enum that no lookup claims falls through the
      // chain to the standard codec.
      if (value instanceof Enum) {
         for (int kind = 0; kind < ENUM_LOOKUPS.length; kind++) {
            // A lookup claims the constant when mapping its raw number back yields that same
            // constant, compared by identity. The first lookup in table order that claims it sets
            // the code. Example: a PlaybackStatus constant that its lookup at index 10 maps back
            // is written with code 139.
            if (ENUM_LOOKUPS[kind].ofRaw(EnumLookup.rawOf((Enum) value)) == value) {
               // ByteArrayOutputStream.write keeps only the low 8 bits of its int, and 129 + kind
               // stays at or below 145 for all 17 kinds.
               stream.write(129 + kind);
               // The raw number goes back through writeValue and comes out as a plain standard
               // value, the form the read branch expects after the type byte.
               writeValue(stream, EnumLookup.rawOf((Enum) value));
               return;
            }
         }
      }
      // Each branch writes FIRST_CLASS_CODE plus the class's offset, here 146 for
      // AndroidCreateRequest, and that offset must be the case number that reads it back.
      if (value instanceof AndroidCreateRequest) {
         stream.write(FIRST_CLASS_CODE + 0);
         // The list goes through writeValue, so its numbers, nested messages and enum fields each
         // get their own encoding. The order from toList must match the indexes that fromList
         // reads.
         writeValue(stream, ((AndroidCreateRequest) value).toList());
      } else if (value instanceof AndroidDrmConfigMessage) {
         stream.write(FIRST_CLASS_CODE + 1);
         writeValue(stream, ((AndroidDrmConfigMessage) value).toList());
      } else if (value instanceof AndroidDrmExchangeId) {
         stream.write(FIRST_CLASS_CODE + 2);
         writeValue(stream, ((AndroidDrmExchangeId) value).toList());
      } else if (value instanceof AndroidDrmLicenseReply) {
         stream.write(FIRST_CLASS_CODE + 3);
         writeValue(stream, ((AndroidDrmLicenseReply) value).toList());
      } else if (value instanceof AndroidDrmLicenseRequest) {
         stream.write(FIRST_CLASS_CODE + 4);
         writeValue(stream, ((AndroidDrmLicenseRequest) value).toList());
      } else if (value instanceof AndroidDrmSupportMessage) {
         stream.write(FIRST_CLASS_CODE + 5);
         writeValue(stream, ((AndroidDrmSupportMessage) value).toList());
      } else if (value instanceof AndroidDvrWindowMessage) {
         stream.write(FIRST_CLASS_CODE + 6);
         writeValue(stream, ((AndroidDvrWindowMessage) value).toList());
      } else if (value instanceof AndroidPlayerOptionsMessage) {
         stream.write(FIRST_CLASS_CODE + 7);
         writeValue(stream, ((AndroidPlayerOptionsMessage) value).toList());
      } else if (value instanceof AndroidProtectedSurfaceMessage) {
         stream.write(FIRST_CLASS_CODE + 8);
         writeValue(stream, ((AndroidProtectedSurfaceMessage) value).toList());
      } else if (value instanceof AndroidProtectedViewAck) {
         stream.write(FIRST_CLASS_CODE + 9);
         writeValue(stream, ((AndroidProtectedViewAck) value).toList());
      } else if (value instanceof AndroidProtectedViewCommand) {
         stream.write(FIRST_CLASS_CODE + 10);
         writeValue(stream, ((AndroidProtectedViewCommand) value).toList());
      } else if (value instanceof AndroidRetryScheduledMessage) {
         stream.write(FIRST_CLASS_CODE + 11);
         writeValue(stream, ((AndroidRetryScheduledMessage) value).toList());
      } else if (value instanceof AndroidSeekCommand) {
         stream.write(FIRST_CLASS_CODE + 12);
         writeValue(stream, ((AndroidSeekCommand) value).toList());
      } else if (value instanceof AndroidSessionCommand) {
         stream.write(FIRST_CLASS_CODE + 13);
         writeValue(stream, ((AndroidSessionCommand) value).toList());
      } else if (value instanceof AndroidSizeMessage) {
         stream.write(FIRST_CLASS_CODE + 14);
         writeValue(stream, ((AndroidSizeMessage) value).toList());
      } else if (value instanceof AndroidSourceMessage) {
         stream.write(FIRST_CLASS_CODE + 15);
         writeValue(stream, ((AndroidSourceMessage) value).toList());
      } else if (value instanceof AndroidSpeedCommand) {
         stream.write(FIRST_CLASS_CODE + 16);
         writeValue(stream, ((AndroidSpeedCommand) value).toList());
      } else if (value instanceof AndroidStateDeltaMessage) {
         stream.write(FIRST_CLASS_CODE + 17);
         writeValue(stream, ((AndroidStateDeltaMessage) value).toList());
      } else if (value instanceof AndroidStateMessage) {
         stream.write(FIRST_CLASS_CODE + 18);
         writeValue(stream, ((AndroidStateMessage) value).toList());
      } else if (value instanceof EngineChangedMessage) {
         stream.write(FIRST_CLASS_CODE + 19);
         writeValue(stream, ((EngineChangedMessage) value).toList());
      } else if (value instanceof FailureMessage) {
         stream.write(FIRST_CLASS_CODE + 20);
         writeValue(stream, ((FailureMessage) value).toList());
      } else if (value instanceof FirstFrameMessage) {
         stream.write(FIRST_CLASS_CODE + 21);
         writeValue(stream, ((FirstFrameMessage) value).toList());
      } else if (value instanceof HttpRequestMessage) {
         stream.write(FIRST_CLASS_CODE + 22);
         writeValue(stream, ((HttpRequestMessage) value).toList());
      } else if (value instanceof LivePlaybackModeCommand) {
         stream.write(FIRST_CLASS_CODE + 23);
         writeValue(stream, ((LivePlaybackModeCommand) value).toList());
      } else if (value instanceof LivePlaybackModeReply) {
         stream.write(FIRST_CLASS_CODE + 24);
         writeValue(stream, ((LivePlaybackModeReply) value).toList());
      } else if (value instanceof LivePlaybackStateMessage) {
         stream.write(FIRST_CLASS_CODE + 25);
         writeValue(stream, ((LivePlaybackStateMessage) value).toList());
      } else if (value instanceof LoadOptionsMessage) {
         stream.write(FIRST_CLASS_CODE + 26);
         writeValue(stream, ((LoadOptionsMessage) value).toList());
      } else if (value instanceof LoadReply) {
         stream.write(FIRST_CLASS_CODE + 27);
         writeValue(stream, ((LoadReply) value).toList());
      } else if (value instanceof TimelineMessage) {
         stream.write(FIRST_CLASS_CODE + 28);
         writeValue(stream, ((TimelineMessage) value).toList());
      } else if (value instanceof TrackCommand) {
         stream.write(FIRST_CLASS_CODE + 29);
         writeValue(stream, ((TrackCommand) value).toList());
      } else if (value instanceof TrackMessage) {
         stream.write(FIRST_CLASS_CODE + 30);
         writeValue(stream, ((TrackMessage) value).toList());
      } else if (value instanceof VideoConstraintsCommand) {
         stream.write(FIRST_CLASS_CODE + 31);
         writeValue(stream, ((VideoConstraintsCommand) value).toList());
      } else if (value instanceof VideoConstraintsMessage) {
         stream.write(FIRST_CLASS_CODE + 32);
         writeValue(stream, ((VideoConstraintsMessage) value).toList());
      } else if (value instanceof VideoGeometryMessage) {
         stream.write(FIRST_CLASS_CODE + 33);
         writeValue(stream, ((VideoGeometryMessage) value).toList());
      } else if (value instanceof VideoSelectionMessage) {
         stream.write(FIRST_CLASS_CODE + 34);
         writeValue(stream, ((VideoSelectionMessage) value).toList());
      } else if (value instanceof VideoTrackCommand) {
         stream.write(FIRST_CLASS_CODE + 35);
         writeValue(stream, ((VideoTrackCommand) value).toList());
      } else if (value instanceof Metrics) {
         stream.write(FIRST_CLASS_CODE + 36);
         writeValue(stream, ((Metrics) value).toList());
      } else if (value instanceof NetworkPolicy) {
         stream.write(FIRST_CLASS_CODE + 37);
         writeValue(stream, ((NetworkPolicy) value).toList());
      } else if (value instanceof BufferStrategy) {
         stream.write(FIRST_CLASS_CODE + 38);
         writeValue(stream, ((BufferStrategy) value).toList());
      } else if (value instanceof PlaybackMetrics) {
         stream.write(FIRST_CLASS_CODE + 39);
         writeValue(stream, ((PlaybackMetrics) value).toList());
      } else if (value instanceof AndroidLoadRequest) {
         stream.write(FIRST_CLASS_CODE + 40);
         writeValue(stream, ((AndroidLoadRequest) value).toList());
      } else if (value instanceof AndroidAssessRequest) {
         stream.write(FIRST_CLASS_CODE + 41);
         writeValue(stream, ((AndroidAssessRequest) value).toList());
      } else if (value instanceof Assessment) {
         stream.write(FIRST_CLASS_CODE + 42);
         writeValue(stream, ((Assessment) value).toList());
      } else if (value instanceof PlaybackFailedMessage) {
         stream.write(FIRST_CLASS_CODE + 43);
         writeValue(stream, ((PlaybackFailedMessage) value).toList());
      } else if (value instanceof Capabilities) {
         stream.write(FIRST_CLASS_CODE + 44);
         writeValue(stream, ((Capabilities) value).toList());
      } else if (value instanceof PlayerSnapshot) {
         stream.write(FIRST_CLASS_CODE + 45);
         writeValue(stream, ((PlayerSnapshot) value).toList());
      } else {
         // Values that are neither a claimed enum nor one of the listed classes get the standard
         // codec's encodings, and it throws for types it does not support.
         super.writeValue(stream, value);
      }
   }

   // Dart sends small ints as 32-bit values, so list fields declared as long may arrive as Integer.

   public static long toLong(Object value) {
      // A null throws NullPointerException and a non-number throws ClassCastException, so use this
      // only for fields that are always present. Example: an Integer 5 becomes 5L.
      return ((Number) value).longValue();
   }

   public static Long toNullableLong(Object value) {
      // Optional fields stay null, while a present Integer is still widened to Long;
      // PlaybackMetrics.fromList reads every value slot this way.
      return value == null ? null : Long.valueOf(((Number) value).longValue());
   }
}
