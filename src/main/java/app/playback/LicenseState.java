/*
 * Names the seven states a license session can be recorded in.
 */
package app.playback;

public enum LicenseState {
   IDLE,
   REQUESTING,
   AWAITING_KEYS,
   USABLE,
   SUSPENDED,
   FAILED,
   DISPOSED
}
