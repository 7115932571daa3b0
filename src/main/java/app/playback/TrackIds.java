package app.playback;

/** Builds track ids from their two indexes. */
public final class TrackIds {
    private TrackIds() {
    }

    /** prefix + first + separator + second, e.g. ("video-", 1, "-", 2) gives "video-1-2". */
    public static String join(int first, int second, String prefix, String separator) {
        // Plain concatenation: a null prefix or separator becomes the text "null".
        return prefix + first + separator + second;
    }
}
