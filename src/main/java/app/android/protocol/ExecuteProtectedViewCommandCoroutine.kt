package app.android.protocol

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class ExecuteProtectedViewCommandCoroutine(
  val api: AndroidDrmHostApiProvider,
  val command: AndroidProtectedViewCommand,
  val callback: q2.k_2,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The reply is sent exactly once, with either the acquired value in a one-element list or a
   * three-element error list.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    callback.h(
      try {
        listOf(api.acquire(command))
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
