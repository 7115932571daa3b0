/*
 * Enum of three decoder demands, with no fields or behaviour.
 */
package app.playback;

public enum DecoderRequirement {
   DEFAULT,
   PREFERRED,
   HARDWARE_REQUIRED;
}
