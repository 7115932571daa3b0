package app.playback;

/**
 * The decoder requirement of a prepared entry, in the order of AndroidDecoderPolicy
 * (SYSTEM_DEFAULT, HARDWARE_PREFERRED, HARDWARE_REQUIRED).
 */
public enum DecoderPreference {
    /**
     * Keep in AndroidDecoderPolicy's order; the two are listed alike.
     */
    DEFAULT,
    PREFERRED,
    HARDWARE_REQUIRED
}
