package app.android.protocol

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import app.playback.FailureDescription
import app.playback.ErrorMapper
import app.android.errors.ThrowableDescriber
import kotlinx.coroutines.CoroutineScope

class DetachProtectedViewCoroutine(
  val api: AndroidDrmHostApiProvider,
  val command: AndroidProtectedViewCommand,
  val callback: BasicMessageChannel.Reply<Any?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    callback.reply(
      try {
        // The call goes through the host API interface; any error it throws outside the mapping
        // below is reported through the generic error list.
        listOf(
          try {
            // detachProtectedView validates the command first, so a rejected request is never detached.
            api.detachProtectedView(command)
          } catch (throwable: Throwable) {
            // The mapped failure supplies the category, code, message and retryable flag. The
            // scope is COMMAND because the failure belongs to this call.
            val failure = ErrorMapper.describe(throwable)
            // ThrowableDescriber(21) logs the throwable with its stack trace. The id it returns
            // lets the log entry be matched to this reply.
            val error = FailureMessage(
              failure.kind.category,
              failure.code,
              failure.message,
              failure.retryable,
              ErrorScope.COMMAND,
              ThrowableDescriber(21).describe(throwable, null),
            )
            // Wrapping the failure in a BridgeException means the outer catch sends back the
            // mapped code and message, with the full FailureMessage as details, instead of a raw
            // stack trace.
            throw BridgeException(
              error.code,
              error.message,
              error,
            )
          }
        )
      } catch (error: Throwable) {
        // The BridgeException thrown above lands here, so details carries the full FailureMessage
        // to Dart.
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
