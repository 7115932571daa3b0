/*
 * Three levels of decoder support for a codec: hardware, software, or none.
 */
package app.playback;

public enum CodecSupport {
    HARDWARE,
    SOFTWARE,
    UNSUPPORTED;

}
