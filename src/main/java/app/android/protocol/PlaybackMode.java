/*
 * Playback modes, each carrying a fixed integer value of 0 to 2.
 */
package app.android.protocol;

public enum PlaybackMode {
    AUTOMATIC(0),
    ON_DEMAND(1),
    LIVE(2);

    public static final EnumLookup LOOKUP = new EnumLookup(15);
    public final int value;

    PlaybackMode(int value) {
        this.value = value;
    }
}
