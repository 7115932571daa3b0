package app.playback

import android.os.SystemClock
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The lease a player holds for its current entry, and that player's participant in the
 * [CallManager]. Commands on the entry run one at a time through [runExclusive]. When another
 * player takes the lease away it is [lost] (with [lossReason]) until renewed; the play intent,
 * position, speed and pending seek are kept here so they survive the loss.
 */
class PlayerLease(
    @JvmField val owner: PlayerController,
    @JvmField val spec: PreparedSession,
    /** SessionOpener's load step (MediaLoadAction) that publishes the entry once the lease holds it (CallManager.startCall). */
    @JvmField val onGranted: (() -> Any?)? = null,
) {
    @JvmField var lost: Boolean = false
    @JvmField var lossReason: ErrorKind? = null
    @JvmField var playWhenReady: Boolean = false
    @JvmField var positionMs: Long = 0L
    @JvmField var ended: Boolean = false
    @JvmField var speed: Double = 1.0
    @JvmField var pendingSeek: PendingSeek? = null
    @JvmField val seekCounter = CommandCounter()
    // One counter per kind of leased command (player.LeaseStateFunction 19, 21, 22, 24 pick them).
    @JvmField val playCounter = CommandCounter()
    @JvmField val audioTrackCounter = CommandCounter()
    @JvmField val videoTrackCounter = CommandCounter()
    @JvmField val constraintsCounter = CommandCounter()
    // What a track or video-constraints command asked for while the lease was lost (CallbackAdapter 9, 8).
    @JvmField var selectedTrackId: String? = null
    @JvmField var videoConstraints: app.android.protocol.VideoConstraintsMessage? = null

    /** Bumped whenever the lease is confirmed or detached, so a caller can tell it moved on. */
    @JvmField var epoch: Long = 0L

    /** Cleared while the manager resets this participant; set again once it may be leased. */
    @JvmField var enabled: Boolean = true

    /** Elapsed-realtime of the last command, so the least recently used lease can be told. */
    @JvmField var lastTouchedMs: Long = 0L

    /** Set while [TakeSnapshot] stops the engine to take its snapshot; cleared either way. */
    @JvmField var opening: Boolean = false

    /** Set when taking the snapshot failed; the lease is then released. */
    @JvmField var failed: Boolean = false

    /** The snapshot [TakeSnapshot] took, from which the entry is started again. */
    @JvmField var entry: SessionSnapshot? = null

    /**
     * Whether this lease was acquired as shared (SnapshotHandler's acquireLease(complete, shared,
     * block) flag): a shared lease leaves the others' leases in place and becomes the primary
     * participant; CallManager runs its calls as primary calls.
     */
    @JvmField var shared: Boolean = false

    /** The lease request in flight (set by activateForLease/request until it ends); engine events wait meanwhile. */
    @JvmField var pendingRequest: RequestHandle? = null

    /** Whether engine snapshots arriving while [pendingRequest] runs are kept in [lastSnapshot]; set by nobody yet. */
    @JvmField var tracking: Boolean = false
    @JvmField var lastSnapshot: EngineSnapshot? = null

    private val mutex = Mutex()
    private val job: Job = SupervisorJob()

    /** The player id the manager groups calls by. */
    fun id(): String = owner.sessionId.toString()

    fun identity(): SessionIdentity = spec.identity

    /** A lease counts while its player is open and the lease has not been ended. */
    fun isLive(): Boolean = !owner.released && job.isActive

    fun touch() {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so the
        // least-recently-used ordering stays consistent.
        lastTouchedMs = SystemClock.elapsedRealtime()
    }

    /** The lease request in flight, complete when none is; a recovery waits on it. */
    fun job(): Job = pendingRequest?.job ?: Job().apply { complete() }

    /**
     * Mutex is not reentrant: calling runExclusive from inside a block already holding it suspends
     * forever.
     */
    suspend fun <T> runExclusive(block: suspend () -> T): T = mutex.withLock { block() }

    /**
     * Asks for the lease under [attempt]: the activation runs exclusively on the owner's control
     * scope, clears a loss and reports [attempt] through [onResult] once the lease is held again.
     */
    fun activateForLease(attempt: YlLeaseAttempt, onResult: (Any?) -> Unit): RequestHandle {
        // LAZY start lets pendingRequest and the completion handler be set before the body can
        // run. The job argument becomes the parent, so close() cancels the activation.
        val activation = owner.controlScope.launch(job, start = CoroutineStart.LAZY) {
            runExclusive {
                lost = false
                lossReason = null
            }
        }
        val handle = RequestHandle(activation)
        pendingRequest = handle
        activation.invokeOnCompletion { error ->
            if (pendingRequest === handle) pendingRequest = null
            // onResult fires only on normal completion. A cancelled or failed activation reports
            // nothing and leaves the loss flags as they were.
            if (error == null) {
                handle.completed = true
                onResult(attempt)
            }
        }
        activation.start()
        return handle
    }

    /**
     * Starts the entry again from [snapshot] under [attempt] (CallManager.startWithRecovery, not a
     * shared acquisition): the engine is restored from the snapshot exclusively on the owner's
     * control scope, the loss is cleared and [attempt] is reported through [onResult].
     */
    fun request(snapshot: SessionSnapshot, attempt: YlLeaseAttempt, onResult: (Any?) -> Unit): RequestHandle {
        val replay = owner.controlScope.launch(job, start = CoroutineStart.LAZY) {
            runExclusive {
                // The engine is restored before the loss is cleared. If setupOutput throws, lost
                // stays set and onResult is not called.
                spec.engine.setupOutput(snapshot.runtime, owner.surface)
                lost = false
                lossReason = null
            }
        }
        val handle = RequestHandle(replay)
        pendingRequest = handle
        replay.invokeOnCompletion { error ->
            if (pendingRequest === handle) pendingRequest = null
            if (error == null) {
                handle.completed = true
                onResult(attempt)
            }
        }
        replay.start()
        return handle
    }

    /** The activation was accepted: the lease is held from now on. */
    fun confirm() {
        // Any change of epoch tells a holder of an older value that the lease was confirmed or
        // detached since.
        epoch += 1
        lost = false
        lossReason = null
        touch()
    }

    /** The manager stops tracking this participant's activation; the lease itself is kept. */
    fun detach() {
        epoch += 1
    }

    /** Takes the lease away; commands now record their intent until the lease is renewed. */
    fun revoke(reason: ErrorKind) {
        // Revoking leaves epoch and any pending request untouched; only a later confirm or a
        // successful request clears the loss.
        lost = true
        lossReason = reason
    }

    /** Ends the lease: its job completes, so recoveries waiting on it go on. */
    fun close() {
        // Cancelling the parent job also cancels an in-flight activation or replay, whose
        // completion handler then skips onResult.
        job.cancel()
    }
}
