/*
 * Playback events, each tied to a fixed string name such as firstFrame.
 */
package app.playback;

public enum PlaybackEvent {
    FIRST_FRAME("firstFrame"),
    REBUFFER("rebuffer");

    public final String wireName;

    PlaybackEvent(String wireName) {
        this.wireName = wireName;
    }
}
