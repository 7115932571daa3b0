/*
 * Runs a whole load under the controller's command lock. It waits on the resume signal, releases
 * the current entry's lease, and clears the controller's pending load state. It then builds a
 * remote or local engine, registers it, and wraps it in a PreparedSession and PlayerLease. These
 * are handed to the lease manager with the previous lease if that lease is still open. The finally
 * block resets requestedToken, secondaryEngine and restarting, clearing the first two only when
 * they still refer to this attempt.
 */
package app.playback

import app.android.protocol.LoadReply
import app.android.protocol.AndroidLoadRequest
import app.android.protocol.AndroidPlayerOptionsMessage
import app.android.protocol.AndroidSourceMessage
import app.android.protocol.LoadOptionsMessage
import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function3
import kotlinx.coroutines.CoroutineDispatcher
import util.SharedHelpers
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Opens a new engine for [sessionKey] under the manager's mutex, hands it a lease and
 * replies with the load result. On failure the partly opened session is cleaned up and
 * a cancellation is reported as LOAD_CANCELLED.
 */
internal class SessionOpener(
    private val manager: PlayerController,
    private val timeout: Long,
    private val sessionKey: SessionIdentity,
    private val openRequest: AndroidLoadRequest,
) {
    suspend operator fun invoke(scope: CoroutineScope): LoadReply {
        return manager.commandLock.withLock {
            manager.ensureCurrentLoad(timeout)
            manager.resumeSignal.join()
            // The check runs again after join because join suspends and the load state may have
            // changed while waiting.
            manager.ensureCurrentLoad(timeout)
            val entry = manager.currentEntry
            if (entry != null) {
                val lease = manager.lease
                if (lease != null) {
                    manager.leases.release(lease)
                }
            }
            manager.ensureCurrentLoad(timeout)
            val previous = manager.currentEntry
            val factory = manager.callbacks
            // These holders are shared with MediaLoadAction, which can set settled, and the catch
            // block reads settled to decide whether cleanup is still needed.
            val entryRef = Ref.ObjectRef<PreparedSession>()
            val settled = Ref.BooleanRef()
            // Leftover snapshots, frames, errors and retries from an earlier load are dropped
            // before the new engine can emit events.
            manager.restarting = false
            manager.requestedToken = sessionKey
            manager.pendingSnapshot = null
            manager.pendingBackendChange = null
            manager.pendingFrame = null
            manager.lastError = null
            manager.pendingRetries.clear()
            try {
                val source = openRequest.source
                val options = openRequest.options
                val remote = source.remote
                val session: PlayerEngine = if (remote != null) {
                    // A remote source with no remote host throws IllegalStateException here, which
                    // the catch block cleans up and rethrows.
                    val host = checkNotNull(manager.remoteHost)
                    val identity = host.registry.nextIdentity(manager.sessionId, sessionKey.sessionId)
                    val link = RemoteEngineLink(
                        identity,
                        host.registry,
                        remote.routed,
                        remote.timeoutMs,
                        RemoteLinkCallback(host, sessionKey, null),
                    )
                    val environment = factory.environment
                    RemotePlayerEngine(
                        environment.context,
                        sessionKey,
                        source,
                        options,
                        manager.mediaConfig,
                        environment.dispatcher,
                        link,
                    )
                } else {
                    // The cast throws ClassCastException if the factory returns anything other
                    // than a PlayerEngine.
                    factory.invoke(sessionKey, source, options) as PlayerEngine
                }
                manager.engines.add(session)
                manager.secondaryEngine = session
                val mode = options.decoderPolicyOverride ?: manager.mediaConfig.decoderPolicy
                // The mapping is by ordinal, so the policy's constant order matters: ordinal 2
                // gives HARDWARE_REQUIRED, and any fourth constant hits the throwing branch.
                val preference = when (mode.ordinal) {
                    0 -> DecoderPreference.DEFAULT
                    1 -> DecoderPreference.PREFERRED
                    2 -> DecoderPreference.HARDWARE_REQUIRED
                    else -> throw NoWhenBranchMatchedException()
                }
                entryRef.element = PreparedSession(sessionKey, source, options, session, preference)
                // The listener is attached only after the PreparedSession exists, so handled
                // events can be matched to this entry.
                session.setListener(manager::onEngineEvent)
                val lease = PlayerLease(
                    manager,
                    entryRef.element,
                    MediaLoadAction(manager, entryRef, openRequest, sessionKey, settled, session, timeout, previous),
                )
                // A lease that has already been closed is not handed over.
                manager.leases.startCall(
                    lease,
                    manager.lease?.takeIf { it.lossReason == null },
                    LeaseActivation(session, manager, timeout, null),
                )
                // With no DRM session the reply carries null as its third value.
                LoadReply(sessionKey.loadRequestId, sessionKey.sessionId, session.drmSession?.let(SharedHelpers::toPlayerRecord))
            } catch (e: Throwable) {
                // Cleanup is skipped once the load action has settled, and NonCancellable lets it
                // finish even when the load was cancelled.
                if (!settled.element) {
                    withContext(NonCancellable, FailedLoadCleanup(entryRef, manager, null))
                }
                // The kotlinx cancellation type is an alias of this class, so coroutine
                // cancellation also becomes LOAD_CANCELLED.
                if (e is CancellationException) {
                    throw PlayerException(ErrorKind.LOAD_CANCELLED, null)
                }
                throw e
            } finally {
                // A newer load may have replaced the token, so only this attempt's token and
                // retries are cleared.
                if (manager.requestedToken == sessionKey) {
                    manager.requestedToken = null
                    manager.pendingRetries.clear()
                }
                // The check uses reference identity, so an engine from another load is left in
                // place.
                if (manager.secondaryEngine === entryRef.element?.engine) {
                    manager.secondaryEngine = null
                }
                manager.restarting = false
            }
        }
    }

}
