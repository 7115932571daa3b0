// Plain stand-in for SessionOpener's remote-engine branch: the Pigeon AndroidSourceMessage has no remote
// field and the plugin has no remote engine host, so nothing creates a remote source ([remote] and
// [remoteHost] are always null), none of these types is ever built, and a remote engine is UNSUPPORTED.
package app.playback

import app.android.protocol.AndroidPlayerOptionsMessage
import app.android.protocol.AndroidSourceMessage
import app.android.protocol.LoadOptionsMessage
import android.content.Context
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineDispatcher

internal class RemoteSource(
    val routed: Boolean,
    val timeoutMs: Long,
)

/**
 * Always null, so no source takes the remote-engine branch.
 */
internal val AndroidSourceMessage.remote: RemoteSource?
    get() = null

internal class RemoteHost(
    val registry: RemoteRegistry,
)

/**
 * Always null, so no controller has a remote host.
 */
internal val PlayerController.remoteHost: RemoteHost?
    get() = null

internal interface RemoteRegistry {
    fun nextIdentity(instanceId: Long, sessionId: String): SessionIdentity
}

internal class RemoteEngineLink(
    identity: SessionIdentity,
    registry: RemoteRegistry,
    routed: Boolean,
    timeoutMs: Long,
    callback: RemoteLinkCallback,
)

internal class RemoteLinkCallback(
    host: RemoteHost,
    key: SessionIdentity,
    completion: Continuation<*>?,
)

/**
 * Every call throws PlayerException with UNSUPPORTED, and none of the arguments is read.
 */
internal fun RemotePlayerEngine(
    context: Context,
    key: SessionIdentity,
    source: AndroidSourceMessage,
    options: LoadOptionsMessage,
    settings: AndroidPlayerOptionsMessage,
    dispatcher: CoroutineDispatcher,
    link: RemoteEngineLink,
): PlayerEngine = throw PlayerException(ErrorKind.UNSUPPORTED, null)
