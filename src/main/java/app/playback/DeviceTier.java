/*
 * Three device capability tiers, declared in order from CONSTRAINED through STANDARD to CAPABLE.
 */
package app.playback;

public enum DeviceTier {
    CONSTRAINED,
    STANDARD,
    CAPABLE
}
