/*
 * Two constants, WAIT and PRESENT, used as a two-way flag.
 */
package app.playback;

public enum FramePresentMode {
   WAIT,
   PRESENT;
}
