/*
 * Enum of two failure choices, with no fields or behaviour.
 */
package app.playback;

public enum FailureMode {
   DOWNGRADE_ONCE,
   FAIL;
}
