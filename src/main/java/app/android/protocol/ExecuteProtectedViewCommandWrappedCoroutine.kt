package app.android.protocol

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import app.android.drm.DrmSession
import app.playback.FailureMapper
import app.android.errors.ThrowableDescriber
import kotlinx.coroutines.CoroutineScope

class ExecuteProtectedViewCommandWrappedCoroutine(
  val api: AndroidDrmHostApiProvider,
  val command: AndroidProtectedViewCommand,
  val callback: BasicMessageChannel.Reply<Any?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    callback.reply(
      try {
        // The cast fails with a ClassCastException if the provider is not a DrmSession, and that
        // error is reported through the generic error list below.
        val session = api as DrmSession
        listOf(
          try {
            session.validateRequest(command)
            // The command is validated first, so a rejected request is never dispatched.
            session.dispatcher.dispatch(command)
          } catch (throwable: Throwable) {
            val describer = ThrowableDescriber(21)
            val errorScope = ErrorScope.COMMAND
            val failure = FailureMapper.map(throwable)
            val error = AndroidDrmError(
              failure.category.value,
              failure.code,
              failure.message,
              failure.details,
              errorScope,
              describer.describe(throwable, null),
            )
            // Wrapping the failure in a BridgeException means the outer catch sends back the
            // mapped code and message, with the full AndroidDrmError as details, instead of a raw
            // stack trace.
            throw BridgeException(
              error.code,
              error.message,
              error,
            )
          }
        )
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
    )
  }
}
