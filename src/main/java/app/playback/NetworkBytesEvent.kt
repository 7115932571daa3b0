/*
 * Runs one of two deferred actions chosen by kind. Kind 0 reports a received-bytes count to Dart
 * over a Pigeon channel and waits for the reply, and any other kind seeks on an entry of a player
 * controller.
 */
package app.playback

import app.android.protocol.AndroidPlayerFlutterApi
import app.android.protocol.AndroidSeekCommand
import app.android.protocol.ReplyResultHandler
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation

class NetworkBytesEvent(
    private val host: Any,
    private val tag: Any?,
    private val byteCount: Any?,
    private val kind: Int
) : suspend () -> Any? {
    /** The form PigeonApiDispatcher builds (its fourth argument is an unused completion). */
    constructor(host: Any, tag: Any?, byteCount: Any?, completion: Continuation<*>?, kind: Int) : this(host, tag, byteCount, kind)

    override suspend fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val queue = host as AsyncRequestQueue
                val apiHost = queue.flutterApi
                val apiSuffix = if (apiHost.messageChannelSuffix.isEmpty()) "" else "." + apiHost.messageChannelSuffix
                val apiChannel =
                    "dev.flutter.pigeon.yl_player_android.AndroidPlayerFlutterApi.onNetworkBytesReceived$apiSuffix"
                // Here tag must be a String and byteCount a Long, or the casts throw; both go out
                // as a two-element argument list.
                val apiArgs = listOf(tag as String, byteCount as Long)
                // The reply is handled with type code 5, suspension lasts until ReplyResultHandler
                // resumes the continuation, and the reply value is dropped in favour of Unit.
                suspendCancellableCoroutine<Any?> { continuation ->
                    BasicMessageChannel<Any?>(apiHost.binaryMessenger, apiChannel, AndroidPlayerFlutterApi.codec)
                        .send(apiArgs, ReplyResultHandler(continuation, apiChannel, 5))
                }
                Unit
            }
            else -> {
                // In this branch byteCount carries an AndroidSeekCommand, and tag is a
                // PreparedSession whose identity selects the entry the SeekAction runs on.
                val session = host as PlayerController
                val identity = (tag as PreparedSession).identity
                val bytes = byteCount as AndroidSeekCommand
                val action = SeekAction(bytes, null)
                session.runOnEntry(identity, action)
                Unit
            }
        }
    }
}
