package app.playback

import app.android.errors.ThrowableDescriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * Releases a pipeline under its mutex, after the optional resource job and cleanup worker have
 * finished.
 */
internal class PipelineRunner(
    private val pipeline: PlayerController,
    private val resource: LeaseRecovery?,
    private val cleanup: PreparedSession?,
) {
    suspend operator fun invoke(source: CoroutineScope) {
        pipeline.commandLock.withLock {
            val resource = resource // a local, so the lambda below sees it checked
            if (resource != null) {
                // Wait for the resource's job; any failure is ignored.
                runCatching { resource.job.join() }
            }
            if (cleanup != null) {
                val worker = cleanup.engine
                // A failure in finish is reported but still lets handle and free run.
                val error = runCatching { worker.runLoop() }.exceptionOrNull()
                if (error != null) {
                    ThrowableDescriber(21).describe(error, null)
                }
                pipeline.releaseEngineAsync(worker).join()
            }
            // Runs even when the resource or cleanup is null, so free is always reached inside the
            // lock.
            pipeline.releaseAudioFocus()
        }
    }
}
