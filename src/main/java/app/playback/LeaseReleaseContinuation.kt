/*
 * Hands a player lease over to a secondary lease while holding the owner mutex, and also the
 * manager's lease mutex when the resource is owned. releaseLeases first cancels the running jobs
 * of affected participants and activates the other participants under timeouts. It then activates
 * the secondary, releases the others' leases unless the secondary is shared, confirms it and
 * updates the manager's primary participant. On failure it rolls back: it releases the secondary
 * if its epoch moved, and otherwise releases the other participants' leases. The manager's
 * participantSet, jobByParticipant, primaryParticipant and generation are read and changed
 * throughout.
 */
package app.playback

import app.android.protocol.AndroidSourceKind
import app.android.protocol.PlaybackMode
import app.android.errors.ThrowableDescriber
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Runs as a suspend function of a scope and passes its constructor values unchanged to
 * releaseLeases.
 */
class LeaseReleaseContinuation(
    private val owner: Mutex,
    private val ownsResource: Boolean,
    private val manager: CallManager,
    private val generation: Long,
    private val primaryAttempt: PlayerLease?,
    private val secondaryAttempt: PlayerLease,
    private val listener: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    companion object {
        suspend fun releaseLeases(
            fetcher: CallManager,
            ownsResource: Boolean,
            generation: Long,
            primary: PlayerLease?,
            secondary: PlayerLease,
            listener: suspend () -> Unit,
            handle: TimestampHolder,
            scope: CoroutineScope
        ) {
            coroutineContext.ensureActive()
            // Aborts before any state is touched if the manager is disabled or, when owning the
            // resource, a different generation has started.
            if (!fetcher.enabled || (ownsResource && generation != fetcher.generation)) {
                throw CancellationException()
            }
            val targets: List<PlayerLease> = if (ownsResource) {
                listOfNotNull(fetcher.primaryParticipant, primary)
            } else {
                listOfNotNull(primary)
            }
            val matching = ArrayList<PlayerLease>()
            // Job keys are matched by identity rather than by reference, so a distinct lease
            // object with the secondary's identity also has its job stopped.
            for (key in fetcher.jobByParticipant.keys) {
                if (key.identity() == secondary.identity()) {
                    matching.add(key)
                }
            }
            // Stop any running jobs of the participants that are about to be replaced
            for (key in (targets + matching).distinct()) {
                val job = fetcher.jobByParticipant[key] ?: continue
                // NonCancellable lets the join finish even if this coroutine is cancelled, so
                // clearJob runs only after the job has ended.
                withContext(NonCancellable) {
                    job.cancelAndJoin()
                }
                fetcher.clearJob(key)
                coroutineContext.ensureActive()
            }

            val previousPrimary = fetcher.primaryParticipant
            // The secondary is excluded by reference, and distinct removes duplicates: if the
            // previous primary and primary are both A, others is [A].
            val others = (if (ownsResource) listOfNotNull(previousPrimary, primary) else listOfNotNull(primary))
                .distinct()
                .filter { it !== secondary }
            // The finally block removes this same list, so the participants stay registered only
            // for the duration of this call.
            fetcher.participantSet.addAll(others + secondary)
            val handles = LinkedHashMap<PlayerLease, RequestHandle>()
            val released = LinkedHashSet<PlayerLease>()
            // The catch block compares against this value to tell whether the secondary's epoch
            // changed during the attempt.
            val startEpoch = secondary.epoch
            // Set once the secondary has been confirmed or rolled back, so the generic rollback is skipped
            var settled = false
            try {
                listener()
                coroutineContext.ensureActive()
                for (participant in others) {
                    // Each other participant gets a 5000 ms activation, and its handle is recorded
                    // only once activateForLease returns, so rollback releases only activated
                    // leases.
                    fetcher.runTimedRequest(handle, 5000L, true) { attempt, onResult ->
                        participant.activateForLease(attempt, onResult).also { handles[participant] = it }
                    }
                    coroutineContext.ensureActive()
                }

                val source = secondary.spec.source
                // Network on-demand sources get 45000 ms; every other source gets 15000 ms.
                val timeoutMs = if (source.kind == AndroidSourceKind.NETWORK && source.intent == PlaybackMode.ON_DEMAND) {
                    45000L
                } else {
                    15000L
                }
                try {
                    fetcher.runTimedRequest(handle, timeoutMs, false, secondary::activateForLease)
                } catch (e: TimeoutCancellationException) {
                    // A secondary timeout becomes DECODER_UNAVAILABLE when a hardware decoder is
                    // required, otherwise RESOURCE_EXHAUSTED.
                    throw PlayerException(
                        if (secondary.spec.decoderRequirement == DecoderPreference.HARDWARE_REQUIRED) {
                            ErrorKind.DECODER_UNAVAILABLE
                        } else {
                            ErrorKind.RESOURCE_EXHAUSTED
                        }
                    )
                }

                coroutineContext.ensureActive()
                // The check is repeated because the state may have changed during the long
                // activation wait.
                if (!fetcher.enabled || (ownsResource && generation != fetcher.generation)) {
                    throw CancellationException()
                }
                // A shared secondary keeps the others' leases. Otherwise each other handle is
                // released, skipping same-identity keys and recording each release in released so
                // rollback never releases it twice.
                if (!secondary.shared) {
                    for ((key, value) in handles) {
                        if (key.identity() == secondary.identity()) {
                            continue
                        }
                        released.add(key)
                        fetcher.releaseLease(key, value, handle)
                    }
                }
                secondary.confirm()
                // Set once confirmed: a throw from confirm still rolls back the leases not yet
                // released (the rollback skips those already released above).
                settled = true
                if (ownsResource) {
                    // Shared secondary becomes primary; otherwise the previous primary stays if it
                    // had no handle or its handle was released here, else primary is cleared.
                    // Example: A activated then released keeps A.
                    fetcher.primaryParticipant = if (secondary.shared) {
                        secondary
                    } else if (previousPrimary != null &&
                        (!handles.containsKey(previousPrimary) || released.contains(previousPrimary))
                    ) {
                        previousPrimary
                    } else {
                        null
                    }
                }
                // Participants whose leases were not released are detached rather than released.
                handles.keys.filter { !released.contains(it) }.forEach { it.detach() }
            } catch (e: Throwable) {
                // If the epoch moved, the secondary's pending request is cancelled and failed with
                // e, then the secondary is released; errors from this are only described, not
                // rethrown.
                if (secondary.epoch != startEpoch) {
                    runCatching {
                        val session = secondary.owner
                        try {
                            val pending = secondary.pendingRequest
                            if (pending != null && !pending.completed) {
                                pending.cancel()
                                pending.onFailure(e)
                            }
                        } finally {
                            ReleaseLease(secondary, session)()
                        }
                    }.exceptionOrNull()?.let { ThrowableDescriber(21).describe(it, null) }
                    // Marking settled skips the generic rollback below, since this path already
                    // handled the participants.
                    handles.keys.filter { !released.contains(it) }.forEach { it.detach() }
                    settled = true
                    withContext(NonCancellable) {
                        secondary.detach()
                    }
                    // The previous primary is kept only if its lease was released; if another path
                    // already changed the primary, it is left alone.
                    if (ownsResource && fetcher.primaryParticipant === previousPrimary) {
                        fetcher.primaryParticipant =
                            if (previousPrimary != null && released.contains(previousPrimary)) previousPrimary else null
                    }
                }
                // Generic rollback releases every activated, unreleased handle, except the
                // secondary, under NonCancellable so cancellation cannot interrupt it.
                if (!settled) {
                    withContext(NonCancellable) {
                        for ((participant, cancelHandle) in handles) {
                            if (!released.contains(participant) && participant !== secondary) {
                                fetcher.releaseLease(participant, cancelHandle, handle)
                            }
                        }
                    }
                }
                // A timeout reaching here, such as from an other participant's 5000 ms request, is
                // reported as RESOURCE_EXHAUSTED.
                if (e is TimeoutCancellationException) {
                    throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED)
                }
                throw e
            } finally {
                // The counter is incremented on both success and failure.
                handle.value += 1L
                fetcher.participantSet.removeAll(others + secondary)
            }
        }

    }

    /**
     * A fresh TimestampHolder starting at 0 is used per call; the lock order is always owner
     * first, then leaseMutex.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val handle = TimestampHolder()
        handle.value = 0L
        owner.withLock {
            if (ownsResource) {
                manager.leaseMutex.withLock {
                    releaseLeases(
                        manager,
                        ownsResource,
                        generation,
                        primaryAttempt,
                        secondaryAttempt,
                        listener,
                        handle,
                        scope
                    )
                }
            } else {
                releaseLeases(
                    manager,
                    ownsResource,
                    generation,
                    primaryAttempt,
                    secondaryAttempt,
                    listener,
                    handle,
                    scope
                )
            }
        }
    }
}
