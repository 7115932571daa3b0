@file:JvmName("SoftwareDecodeIdentityFactory")

package app.playback

/**
 * Named-argument form of the Java SoftwareDecodeIdentity constructor, for AppFingerprintProvider
 * (Kotlin allows no argument names on a Java constructor): the device string is its model, the
 * SHA-256 of the APKs and the FFmpeg library its decoder build. The device is typed CharSequence so
 * that positional calls with Strings still resolve to the constructor.
 */
fun SoftwareDecodeIdentity(device: CharSequence, binarySha256: String): SoftwareDecodeIdentity =
    SoftwareDecodeIdentity(device.toString(), binarySha256)
