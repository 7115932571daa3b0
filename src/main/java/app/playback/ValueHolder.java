/*
 * A mutable box for a nullable Integer, which stays null until it is set.
 */
package app.playback;

public final class ValueHolder {
    public Integer value;
}
