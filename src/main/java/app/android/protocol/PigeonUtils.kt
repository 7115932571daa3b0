package app.android.protocol

import android.util.Log

/**
 * Pigeon's reply shapes: a success is a one-element list, an error the list code, message,
 * details. A BridgeException keeps its own three; any other Throwable gives its class name, its
 * text, and its cause with the stack trace.
 */
object PigeonUtils {
    /**
     * Even a null result is a one-element list, which tells success apart from the three-element
     * error.
     */
    @JvmStatic
    fun wrapResult(result: Any?): List<Any?> = listOf(result)

    @JvmStatic
    fun wrapError(exception: Throwable): List<Any?> =
        if (exception is BridgeException) {
            listOf(exception.code, exception.message, exception.details)
        } else {
            // The class name stands in as the error code.
            listOf(
                exception.javaClass.simpleName,
                exception.toString(),
                "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
            )
        }
}

fun Any?.wrapResult(): List<Any?> = PigeonUtils.wrapResult(this)

fun Throwable.wrapError(): List<Any?> = PigeonUtils.wrapError(this)
