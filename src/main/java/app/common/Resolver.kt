package app.common

/**
 * Answers [value] for an input that [admits] accepts, else null (SurfaceAttachTask's software
 * fallback: the stream resolves to SOFTWARE only when the decoder config admits it).
 */
class Resolver<T, R>(
    private val admits: (T) -> Boolean,
    private val value: () -> R,
) {
    /**
     * value is called only when admits accepts the input, and it is called again on every match.
     */
    fun resolve(input: T): R? = if (admits(input)) value() else null
}
