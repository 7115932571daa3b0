package app.platform.bridge

/**
 * Holder of two values whose kind says what they are. Only kind 8 is built:
 * the init data of one DRM session (DrmSessionManagerImpl.extractInitData), [first] its MIME type
 * and [second] a private copy of the scheme bytes. (Kind 5, GroupedMediaPeriod's callback relay,
 * is app.playback.PeriodCallbackRelay.)
 */
class SchemeInitData(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
) {
    /**
     * A non-String first throws ClassCastException; a null first gives null.
     */
    val mimeType: String?
        get() = first as String?

    val initData: ByteArray
        get() = second as ByteArray

    /** Zeroes the held copy of the init data once it is no longer needed. */
    fun wipeBuffer() {
        // This zeroes the array held in second in place, so initData reads as all zeros
        // afterwards.
        initData.fill(0)
    }
}
