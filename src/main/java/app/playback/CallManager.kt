/*
 * Runs lease calls for players one at a time per player and tracks which lease holds the active
 * call. startCall launches a lazy job that runs a block under that player's mutex, records the job
 * in participantByJob and jobByPlayer, waits for it, then removes those entries. A call for a
 * shared lease, or one replacing a shared lease, bumps generation and cancels the previous active
 * call. runTimedRequest turns a callback request into a suspending await with a timeout.
 * startWithRecovery, renew, releaseLease and release build on these to request, win back, revoke
 * and hand back leases.
 */
package app.playback

import app.android.errors.ThrowableDescriber
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class CallManager(
    dispatcher: CoroutineDispatcher,
) {
    /**
     * Used only by runTimedRequest to set each attempt's deadline as clock() + timeoutMillis.
     */
    val clock: () -> Long = { System.currentTimeMillis() }
    /**
     * With a SupervisorJob, a failed call job does not cancel the other jobs launched in this
     * scope.
     */
    @JvmField val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)
    val leaseMutex = Mutex()
    /**
     * Holds one mutex per player id, created on demand by startCall and dropped once no tracked
     * call job for that id remains.
     */
    private val mutexesByPlayer = mutableMapOf<String, Mutex>()

    private var activeCall: Job? = null
    @JvmField var primaryParticipant: PlayerLease? = null
    @JvmField var pendingParticipant: PlayerLease? = null

    /**
     * Entries live from just after launch until startCall's finally block, so cancelAll and
     * release can find calls that are still running.
     */
    @JvmField val participantByJob = LinkedHashMap<Job, PlayerLease>()
    /**
     * Holds the newest call job per player id; starting another call for the same player cancels
     * the job stored here.
     */
    private val jobByPlayer = mutableMapOf<String, Job>()
    @JvmField val jobByParticipant = mutableMapOf<PlayerLease, Job>()
    @JvmField val participantSet = mutableSetOf<PlayerLease>()
    @JvmField var enabled: Boolean = true
    @JvmField var generation: Long = 0

    suspend fun startCall(
        participant: PlayerLease,
        existing: PlayerLease?,
        block: suspend () -> Unit,
    ) {
        // Throws IllegalStateException when the manager is disabled.
        check(enabled)
        // For example, a non-shared participant replacing a shared existing lease still counts as
        // primary.
        val primary = participant.shared ||
            (existing != null && existing.shared)
        val playerMutex = mutexesByPlayer.getOrPut(participant.id()) { Mutex() }
        val previous = jobByPlayer[participant.id()]
        // The new job still waits on playerMutex until the cancelled job leaves its lock.
        previous?.cancel()

        // Only a primary call starts a new generation and replaces the active call.
        var id = generation
        if (primary) {
            id += 1
            generation = id
        }
        if (primary) {
            activeCall?.cancel()
        }

        // Lazy start keeps the job from running until the maps and activeCall point to it, so a
        // cancel issued from inside the block can reach it.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            // If the block throws or is cancelled, withLock still releases the mutex, but the
            // lease and onGranted are then skipped.
            playerMutex.withLock {
                block()
                // Once the block has run under the lease, the participant is its player's lease and
                // its load step (SessionOpener's MediaLoadAction) publishes the entry.
                participant.owner.lease = participant
                participant.onGranted?.invoke()
            }
        }
        participantByJob[job] = participant
        jobByPlayer[participant.id()] = job

        if (primary) {
            primaryParticipant = participant
            activeCall = job
        }

        job.start()
        try {
            // join returns when the job ends, whether it completed, failed or was cancelled, and
            // does not rethrow the job's exception.
            job.join()
        } finally {
            // The job is unfinished here only when this caller was cancelled while joining, so the
            // job is cancelled and awaited before cleanup.
            if (!job.isCompleted) {
                job.cancel()
                withContext(NonCancellable) {
                    job.join()
                }
            }
            participantByJob.remove(job)
            // A newer call for the same player may already have replaced this entry, and the
            // identity check leaves that entry alone.
            if (jobByPlayer[participant.id()] === job) {
                jobByPlayer.remove(participant.id())
            }
            // For example, when two calls for the same player overlap and the first one ends, the
            // mutex stays for the second.
            if (participantByJob.values.none { it.id() == participant.id() }) {
                mutexesByPlayer.remove(participant.id())
            }
            // Cleared only if a later primary call has not already taken over.
            if (activeCall === job) {
                activeCall = null
                primaryParticipant = null
            }
        }
    }

    suspend fun startWithRecovery(
        participant: PlayerLease,
        lock: SessionSnapshot,
        blockIf: TimestampHolder,
    ) {
        if (!enabled || !participant.isLive()) return
        try {
            // A 15-second limit, and the pending result is not cancelled when the request fails.
            runTimedRequest(blockIf, 15_000L, false) { attempt, onResult ->
                participant.request(lock, attempt, onResult)
            }
        } catch (ex: Throwable) {
            ThrowableDescriber(21).describe(ex, null)
            // Session state is reset only while the manager is enabled, but the lease release and
            // the rethrow happen either way.
            if (enabled) {
                val session = participant.owner
                session.cancelPendingCommands()
                participant.enabled = true
                session.prepared = false
                session.tracker.reportError(ErrorKind.RESOURCE_EXHAUSTED, null)
            }
            if (pendingParticipant === participant) {
                pendingParticipant = null
            }
            withContext(NonCancellable) {
                // NonCancellable lets the release finish even when this coroutine was cancelled.
                ReleaseLease(participant, participant.owner)()
            }
            // Every failure, including a timeout, reaches the caller as a RESOURCE_EXHAUSTED
            // PlayerException.
            throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null)
        }
    }

    fun cancelAll(playerId: String) {
        val jobs = participantByJob.filterValues { it.id() == playerId }.keys.toList()
        for (job in jobs) {
            job.cancel()
        }

        // The active call is cancelled when this player is the primary or the pending participant.
        if (primaryParticipant?.id() == playerId || pendingParticipant?.id() == playerId) {
            activeCall?.cancel()
        }
    }

    fun clearPendingParticipant(participant: PlayerLease) {
        if (pendingParticipant === participant) {
            pendingParticipant = null
        }
    }

    fun registerParticipantJob(participant: PlayerLease, job: Job) {
        jobByParticipant[participant] = job
        // The participant stays pending until its job ends; SessionReleaser clears both.
        pendingParticipant = participant
        scope.launch {
            job.join()
            // Pending is cleared only if no other participant has become pending since.
            clearPendingParticipant(participant)
            jobByParticipant.remove(participant)
        }
    }

    fun clearJob(participant: PlayerLease) {
        jobByParticipant.remove(participant)
    }

    /** Hands [lease] back: its calls are cancelled and it is no longer a participant. */
    fun release(lease: PlayerLease) {
        // Iterates over a copy of the entries, so the calls' own cleanup cannot change the
        // collection being looped over.
        for ((job, participant) in participantByJob.entries.toList()) {
            if (participant === lease) {
                job.cancel()
            }
        }
        jobByParticipant.remove(lease)?.cancel()
        participantSet.remove(lease)
        clearPendingParticipant(lease)
        if (primaryParticipant === lease) {
            primaryParticipant = null
        }
        lease.close()
    }

    /** Hands [lease] back once [job] has finished, whether it completed or failed. */
    fun releaseAfter(lease: PlayerLease, job: Job) {
        scope.launch {
            job.join()
            release(lease)
        }
    }

    /**
     * Wins a lost [lease] back for its player as a call of its own (replacing [existing]'s), then
     * runs [onRenewed] once the lease is held again.
     */
    suspend fun renew(lease: PlayerLease, existing: PlayerLease?, onRenewed: (PlayerLease) -> Unit) {
        startCall(lease, existing) {
            // Runs inside the call block, so under the player's mutex, and the fresh holder makes
            // the first attempt number 1.
            runTimedRequest(TimestampHolder(), 15_000L, false) { attempt, onResult ->
                lease.activateForLease(attempt, onResult)
            }
            // Runs only if the request answers within 15 seconds; a timeout throws out of the
            // block, so startCall skips setting the lease.
            lease.confirm()
            onRenewed(lease)
        }
    }

    /**
     * Takes [participant]'s lease away for another player: a request still running is cancelled
     * and [ticket] is bumped, so a late result of that request counts as stale.
     */
    fun releaseLease(participant: PlayerLease, handle: RequestHandle, ticket: TimestampHolder) {
        if (!handle.completed) {
            handle.job.cancel()
        }
        // For example, a ticket at 3 becomes 4, so an attempt made with 3 now lags behind it.
        ticket.value += 1
        participant.revoke(ErrorKind.RESOURCE_EXHAUSTED)
    }

    suspend fun runTimedRequest(
        if_generation: TimestampHolder,
        timeoutMillis: Long,
        cancelOnFailure: Boolean,
        block: (YlLeaseAttempt, (Any?) -> Unit) -> RequestHandle,
    ): Any? {
        // For example, a holder at 2 becomes 3, and the attempt carries 3 and a deadline of
        // clock() + timeoutMillis.
        if_generation.value += 1
        val generation = YlLeaseAttempt(
            if_generation.value,
            clock() + timeoutMillis,
        )
        val result = CompletableDeferred<Any?>()
        // Only the first completion counts; later results are ignored by the deferred.
        val handle = block(generation) { result.complete(it) }
        handle.onFailure = { result.completeExceptionally(it) }
        try {
            // withTimeout throws TimeoutCancellationException once timeoutMillis passes without a
            // result.
            return withTimeout(timeoutMillis) {
                result.await()
            }
        } catch (ex: Throwable) {
            if (!handle.completed) {
                handle.job.cancel()
            }
            if (cancelOnFailure) {
                withContext(NonCancellable) {
                    result.cancel()
                }
            }
            throw ex
        }
    }
}
