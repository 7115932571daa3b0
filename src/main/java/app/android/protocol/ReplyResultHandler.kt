/*
 * Turns the reply from a Flutter-side call into the outcome of a suspended Kotlin caller by
 * resuming its continuation. The reply is expected to be a list: more than one element means an
 * error triple of code, message and details, and otherwise the call succeeded. Variant 1 is the
 * only one that yields a value, an AndroidDrmLicenseReply, and it refuses a null one. Every other
 * variant, including unlisted values, resumes with Unit. A reply that is not a list becomes a
 * channel-error failure naming the channel.
 */
package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.CancellableContinuation

// Runs when the reply is received
class ReplyResultHandler(
  val continuation: CancellableContinuation<Any?>,
  val channelName: String,
  val variant: Int,
) : BasicMessageChannel.Reply<Any?> {
  /**
   * Every branch resumes the continuation exactly once, so each handler instance must receive only
   * one reply; resuming a CancellableContinuation a second time throws IllegalStateException.
   */
  override fun reply(result: Any?) {
    when (variant) {
      0 -> {
        if (result is List<*>) {
          // For example, [null] has size 1 and resumes with Unit, while ["denied", "No license",
          // null] has size 3 and fails with BridgeException("denied", "No license", null).
          if (result.size > 1) {
            continuation.resumeWith(Result.failure(BridgeException(result[0] as String, result[1] as String, result[2] as String?)))
          } else {
            // The first element is never read here, so an empty list also counts as success.
            continuation.resumeWith(Result.success(Unit))
          }
        } else {
          // Anything other than a list, including a null reply, is reported as channel-error with
          // the channel name in the message and empty details.
          continuation.resumeWith(
            Result.failure(
              BridgeException(
                code = "channel-error",
                message = "Unable to establish connection on channel: '$channelName'.",
                details = ""
              )
            )
          )
        }
      }
      1 -> {
        if (result is List<*>) {
          if (result.size > 1) {
            continuation.resumeWith(Result.failure(BridgeException(result[0] as String, result[1] as String, result[2] as String?)))
          } else if (result[0] == null) {
            continuation.resumeWith(
              Result.failure(
                BridgeException(
                  code = "null-error",
                  message = "Flutter api returned null value for non-null return value.",
                  details = ""
                )
              )
            )
          } else {
            // A non-null single value is cast to AndroidDrmLicenseReply, so [reply] resumes the
            // caller with that reply object.
            continuation.resumeWith(Result.success(result[0] as AndroidDrmLicenseReply))
          }
        } else {
          // This is the same channel-error path as in variant 0.
          continuation.resumeWith(
            Result.failure(
              BridgeException(
                code = "channel-error",
                message = "Unable to establish connection on channel: '$channelName'.",
                details = ""
              )
            )
          )
        }
      }
      // Variants 2 through 8 repeat variant 0's logic exactly: an error for lists longer than one
      // element, Unit for shorter lists, and channel-error for non-lists.
      2 -> {
        if (result is List<*>) {
          if (result.size > 1) {
            continuation.resumeWith(Result.failure(BridgeException(result[0] as String, result[1] as String, result[2] as String?)))
          } else {
            continuation.resumeWith(Result.success(Unit))
          }
        } else {
          continuation.resumeWith(
            Result.failure(
              BridgeException(
                code = "channel-error",
                message = "Unable to establish connection on channel: '$channelName'.",
                details = ""
              )
            )
          )
        }
      }
      // This is identical to variant 2; only the variant number that selects it differs.
      3 -> {
        if (result is List<*>) {
          if (result.size > 1) {
            continuation.resumeWith(Result.failure(BridgeException(result[0] as String, result[1] as String, result[2] as String?)))
          } else {
            continuation.resumeWith(Result.success(Unit))
          }
        } else {
          continuation.resumeWith(
            Result.failure(
              BridgeException(
                code = "channel-error",
                message = "Unable to establish connection on channel: '$channelName'.",
                details = ""
              )
            )
          )
        }
      }
      // The same three-way split applies, and result[0] is never read on success, so any payload
      // is discarded.
      4 -> {
        if (result is List<*>) {
          if (result.size > 1) {
            continuation.resumeWith(Result.failure(BridgeException(result[0] as String, result[1] as String, result[2] as String?)))
          } else {
            continuation.resumeWith(Result.success(Unit))
          }
        } else {
          continuation.resumeWith(
            Result.failure(
              BridgeException(
                code = "channel-error",
                message = "Unable to establish connection on channel: '$channelName'.",
                details = ""
              )
            )
          )
        }
      }
      5 -> {
        if (result is List<*>) {
          if (result.size > 1) {
            continuation.resumeWith(Result.failure(BridgeException(result[0] as String, result[1] as String, result[2] as String?)))
          } else {
            continuation.resumeWith(Result.success(Unit))
          }
        } else {
          continuation.resumeWith(
            Result.failure(
              BridgeException(
                code = "channel-error",
                message = "Unable to establish connection on channel: '$channelName'.",
                details = ""
              )
            )
          )
        }
      }
      6 -> {
        if (result is List<*>) {
          if (result.size > 1) {
            continuation.resumeWith(Result.failure(BridgeException(result[0] as String, result[1] as String, result[2] as String?)))
          } else {
            continuation.resumeWith(Result.success(Unit))
          }
        } else {
          continuation.resumeWith(
            Result.failure(
              BridgeException(
                code = "channel-error",
                message = "Unable to establish connection on channel: '$channelName'.",
                details = ""
              )
            )
          )
        }
      }
      // As in every branch, the error triple's code and message are cast to String, while details
      // may be null.
      7 -> {
        if (result is List<*>) {
          if (result.size > 1) {
            continuation.resumeWith(Result.failure(BridgeException(result[0] as String, result[1] as String, result[2] as String?)))
          } else {
            continuation.resumeWith(Result.success(Unit))
          }
        } else {
          continuation.resumeWith(
            Result.failure(
              BridgeException(
                code = "channel-error",
                message = "Unable to establish connection on channel: '$channelName'.",
                details = ""
              )
            )
          )
        }
      }
      // This is the last listed variant and uses the same logic as variant 0.
      8 -> {
        if (result is List<*>) {
          if (result.size > 1) {
            continuation.resumeWith(Result.failure(BridgeException(result[0] as String, result[1] as String, result[2] as String?)))
          } else {
            continuation.resumeWith(Result.success(Unit))
          }
        } else {
          continuation.resumeWith(
            Result.failure(
              BridgeException(
                code = "channel-error",
                message = "Unable to establish connection on channel: '$channelName'.",
                details = ""
              )
            )
          )
        }
      }
      else -> {
        // Any variant number without its own branch, including a negative one, also takes this
        // Unit-returning path, so an unlisted variant still completes the caller rather than
        // leaving it suspended.
        if (result is List<*>) {
          if (result.size > 1) {
            continuation.resumeWith(Result.failure(BridgeException(result[0] as String, result[1] as String, result[2] as String?)))
          } else {
            continuation.resumeWith(Result.success(Unit))
          }
        } else {
          // Non-list replies here also fail with channel-error, so the continuation is resumed on
          // every path through this fallback.
          continuation.resumeWith(
            Result.failure(
              BridgeException(
                code = "channel-error",
                message = "Unable to establish connection on channel: '$channelName'.",
                details = ""
              )
            )
          )
        }
      }
    }
  }
}
