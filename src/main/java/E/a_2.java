package E;

/** R8-outlined string concatenation (the app's own helper). */
public final class a_2 {
    private a_2() {
    }

    /** prefix + first + separator + second, e.g. ("video-", 1, "-", 2) gives "video-1-2". */
    public static String h(int first, int second, String prefix, String separator) {
        return prefix + first + separator + second;
    }
}
