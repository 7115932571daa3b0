package app.android.protocol

/**
 * Named-argument form of the Java BridgeException constructor, for Kotlin callers such as
 * ReplyResultHandler (Kotlin allows no argument names on a Java constructor). The message is
 * typed CharSequence? so that positional calls with a String still resolve to the constructor.
 */
fun BridgeException(code: String, message: CharSequence?, details: Any?): BridgeException =
  BridgeException(code, message?.toString(), details)
