/*
 * Runs attachProtectedView inside a coroutine and answers the channel reply once, with a
 * one-element list holding the result or with a three-element error list.
 */
package app.android.protocol

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.CoroutineScope

class AttachProtectedViewCoroutine(
  val api: AndroidDrmHostApiProvider,
  val command: AndroidProtectedViewCommand,
  val callback: BasicMessageChannel.Reply<Any?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    callback.reply(
      try {
        listOf(api.attachProtectedView(command))
      } catch (error: Throwable) {
        // BridgeException fields pass through unchanged; any other throwable is described by its
        // class, its text and its stack trace.
        if (error is BridgeException) {
          listOf(error.code, error.message, error.details)
        } else {
          listOf(
            error.javaClass.simpleName,
            error.toString(),
            "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error)
          )
        }
      }
    )
  }
}
