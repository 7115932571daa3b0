/*
 * Seven key states, from KEY_REQUIRED through FAILED.
 */
package app.playback;

public enum KeyStatus {
   KEY_REQUIRED,
   USABLE,
   PENDING,
   EXPIRED,
   OUTPUT_RESTRICTED,
   PROVISION_REQUIRED,
   FAILED;
}
