/*
 * An interface with no members; implementing it adds only a type.
 */
package app.playback;

public interface Marker {}
