package app.playback

import kotlinx.coroutines.Job

/**
 * One lease request in flight: the job doing the work and whether it has already reported its
 * result, so a timed-out caller cancels only a request that has not completed.
 */
class RequestHandle(
    @JvmField val job: Job,
) {
    /**
     * Set once the request has reported its result; a timed-out caller then leaves the job
     * running.
     */
    @JvmField var completed: Boolean = false

    /** Fails the caller waiting on this request (CallManager.runTimedRequest sets it). */
    @JvmField var onFailure: (Throwable) -> Unit = {}

    /**
     * Cancels the job whatever completed says; checking it is up to the caller.
     */
    fun cancel() = job.cancel()
}
