/*
 * Dispatches each incoming channel message by the variant fixed at construction. Variant 0 cancels
 * a load and replies before onMessage returns. Variant 1 and every other value launch the attach
 * or detach coroutine on the main dispatcher, and that coroutine replies later. Every reply is a
 * one-element success list or a three-element error list.
 */
package app.android.protocol

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Routes a Dart call on an AndroidDrmHostApi channel to the method the variant picks.
class DrmHostApiHandler(
  val api: AndroidDrmHostApiProvider,
  val variant: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
  override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
    when (variant) {
      0 -> {
        // These casts sit outside the try, so a message that is not a list with the expected first
        // element throws from onMessage instead of producing an error reply.
        val args = message as List<Any?>
        val request = args[0] as String
        val wrapped: List<Any?> = try {
          api.cancelProtectedLoad(request)
          listOf(null)
        } catch (error: Throwable) {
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
        reply.reply(wrapped)
      }
      1 -> {
        val args = message as List<Any?>
        val command = args[0] as AndroidProtectedViewCommand
        CoroutineScope(Dispatchers.Main).launch(
          block = AttachProtectedViewCoroutine(
            api = api,
            command = command,
            callback = reply,
          )
        )
      }
      else -> {
        val args = message as List<Any?>
        val command = args[0] as AndroidProtectedViewCommand
        CoroutineScope(Dispatchers.Main).launch(
          block = DetachProtectedViewCoroutine(
            api = api,
            command = command,
            callback = reply,
          )
        )
      }
    }
  }
}
