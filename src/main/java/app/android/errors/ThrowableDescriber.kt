package app.android.errors

import android.util.Log

/**
 * Helper whose int argument selects the function. Only kind 21 is constructed: it
 * logs a failure with its stack trace and returns a diagnostic id that names the log entry,
 * which goes to Dart as FailureMessage.diagnosticId.
 */
class ThrowableDescriber(val kind: Int) {
  /** Logs [error] (with [context] when given) and returns its diagnostic id. */
  fun describe(error: Throwable, context: String?): String? {
    // The id is the throwable's class and identity hash, e.g. "IOException@1b2c3d".
    val id = error.javaClass.simpleName + "@" + Integer.toHexString(System.identityHashCode(error))
    // The throwable is passed to Log.w so its stack trace is logged under the same id that goes
    // back to Dart. A null context logs the id alone.
    Log.w("ThrowableDescriber", if (context == null) id else "$id $context", error)
    return id
  }
}
