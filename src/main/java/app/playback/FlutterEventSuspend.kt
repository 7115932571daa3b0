/*
 * Wraps one deferred player operation as a suspend lambda, and kind chooses how host and payload
 * are cast and used. Kinds 0 to 5 send an event message to Dart over a Pigeon BasicMessageChannel
 * and wait for the reply. Kinds 6 to 10 drive the session core through prepare, lease-guarded
 * loads or live mode. Kind 11 releases a session by id through PlayerManager, and any other kind
 * disposes a controller once a background release has finished. A host or payload of the wrong
 * type for its kind fails with ClassCastException at the cast.
 */
package app.playback

import app.android.protocol.AndroidPlayerFlutterApi
import app.android.protocol.AndroidRetryScheduledMessage
import app.android.protocol.AndroidStateDeltaMessage
import app.android.protocol.AndroidStateMessage
import app.android.protocol.EngineChangedMessage
import app.android.protocol.FirstFrameMessage
import app.android.protocol.LivePlaybackModeCommand
import app.android.protocol.PlaybackFailedMessage
import app.android.protocol.ReplyResultHandler
import app.android.protocol.AndroidLoadRequest
import app.android.protocol.TrackCommand
import app.android.protocol.VideoConstraintsCommand
import app.android.protocol.VideoTrackCommand
import player.PlaybackAction
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import player.SessionAction
import player.LeaseStateFunction

// Runs one player event or command; kind selects which one and how host and payload are read.
class FlutterEventSuspend(
    private val host: Any?,
    private val payload: Any?,
    private val kind: Int
) : suspend () -> Any? {
    /** The form SessionTracker builds (its third argument is an unused completion). */
    constructor(host: Any?, payload: Any?, completion: Continuation<*>?, kind: Int) : this(host, payload, kind)

    /**
     * The result is the branch's value: Unit for events and loads, the prepare result for kind 6,
     * and whatever setLivePlaybackMode or dispose().await() yields for kind 9 and the fallback
     * branch.
     */
    override suspend fun invoke(): Any? {
        return when (kind) {
            // Kinds 0 to 5 differ only in method suffix, message type and the type code handed to
            // ReplyResultHandler; for example, kind 4 sends an AndroidStateMessage on the .onState
            // channel with code 8.
            0 -> notifyQueue(
                queue = host as AsyncRequestQueue,
                suffix = ".onEngineChanged",
                message = payload as EngineChangedMessage,
                typeCode = 3
            )
            1 -> notifyQueue(
                queue = host as AsyncRequestQueue,
                suffix = ".onFirstFrame",
                message = payload as FirstFrameMessage,
                typeCode = 4
            )
            2 -> notifyQueue(
                queue = host as AsyncRequestQueue,
                suffix = ".onPlaybackFailed",
                message = payload as PlaybackFailedMessage,
                typeCode = 6
            )
            3 -> notifyQueue(
                queue = host as AsyncRequestQueue,
                suffix = ".onRetryScheduled",
                message = payload as AndroidRetryScheduledMessage,
                typeCode = 7
            )
            4 -> notifyQueue(
                queue = host as AsyncRequestQueue,
                suffix = ".onState",
                message = payload as AndroidStateMessage,
                typeCode = 8
            )
            5 -> notifyQueue(
                queue = host as AsyncRequestQueue,
                suffix = ".onStateDelta",
                message = payload as AndroidStateDeltaMessage,
                typeCode = 9
            )
            6 -> {
                val source = host as ChannelSession
                // prepare is awaited before the id check runs; for example, a request with
                // loadRequestId 7 answered with id 6 throws RESPONSE_MISMATCH instead of returning
                // that result.
                val result = source.core.prepare(payload as AndroidLoadRequest)
                // The reply must belong to the load that was requested.
                if (result.loadRequestId != (payload as AndroidLoadRequest).loadRequestId) {
                    throw PlayerException(ErrorKind.RESPONSE_MISMATCH, null)
                }
                result
            }
            7 -> {
                val core = (host as ChannelSession).core
                val command = payload as TrackCommand
                // The track load is guarded by a lease on command.sessionId, and unlike kinds 8
                // and 10 it passes false as the last flag.
                core.loadWithLease(
                    command.sessionId,
                    LeaseStateFunction(24),
                    PlaybackAction(command, 9, core),
                    TrackLoadStep(command, null),
                    CallbackAdapter(9, command),
                    false
                )
                Unit
            }
            8 -> {
                val source = host as ChannelSession
                val command = payload as VideoTrackCommand
                // This is the same lease-guarded load as kind 7, but it puts a LeaseStateFunction
                // in fifth position instead of a CallbackAdapter and sets the last flag to true.
                source.core.loadWithLease(
                    command.sessionId,
                    LeaseStateFunction(22),
                    PlaybackAction(command, 8, source.core),
                    VideoTrackLoadStep(command, null),
                    LeaseStateFunction(23),
                    true
                )
                Unit
            }
            9 -> (host as ChannelSession).core.setLivePlaybackMode(payload as LivePlaybackModeCommand)
            10 -> {
                val source = host as ChannelSession
                val command = payload as VideoConstraintsCommand
                // Constraints use a SessionAction built from the command rather than a
                // PlaybackAction, and they also pass true as the last flag.
                source.core.loadWithLease(
                    command.sessionId,
                    LeaseStateFunction(21),
                    SessionAction(12, command),
                    ConstraintsLoadStep(command, null),
                    CallbackAdapter(8, command),
                    true
                )
                Unit
            }
            11 -> {
                val manager = host as PlayerManager
                // A null from releaseSession means there is nothing to wait for, so the lambda
                // ends at once with Unit.
                val pending = manager.releaseSession(payload as String, false) ?: return Unit
                // The awaited value is an error or null, and a non-null error is rethrown so the
                // caller of invoke sees the release failure.
                val error = pending.await()
                if (error != null) {
                    throw error
                }
                Unit
            }
            else -> {
                val call = host as BackgroundRelease
                // Disposal starts only after the background release job has finished, so the two
                // never overlap; a cancellation during join skips dispose.
                call.completion.join()
                (payload as PlayerController).dispose().await()
            }
        }
    }

    // Sends the message on the Pigeon channel and waits for the reply.
    private suspend fun notifyQueue(
        queue: AsyncRequestQueue,
        suffix: String,
        message: Any,
        typeCode: Int
    ): Any? {
        // The channel name is the fixed prefix, then the event suffix, then the host suffix with a
        // leading dot only when that suffix is non-empty; for example, .onFirstFrame with host
        // suffix main gives ...AndroidPlayerFlutterApi.onFirstFrame.main.
        val host = queue.flutterApi
        val channelSuffix = if (host.messageChannelSuffix.isEmpty()) "" else "." + host.messageChannelSuffix
        val channelName =
            "dev.flutter.pigeon.yl_player_android.AndroidPlayerFlutterApi$suffix$channelSuffix"
        // The coroutine stays suspended until ReplyResultHandler resumes the continuation, and the
        // message is sent as a one-element argument list.
        suspendCancellableCoroutine<Any?> { continuation ->
            BasicMessageChannel<Any?>(host.binaryMessenger, channelName, AndroidPlayerFlutterApi.codec)
                .send(listOf(message), ReplyResultHandler(continuation, channelName, typeCode))
        }
        // The reply value is discarded, so every event kind resolves to Unit.
        return Unit
    }
}
