/*
 * Releases the lease's engine, ignoring any failure, then hands the lease back through the
 * controller's leases.
 */
package app.playback

class ReleaseLease(
  private val context: PlayerLease,
  private val manager: PlayerController,
) {
  suspend operator fun invoke() {
    runCatching {
      context.owner.releaseEngineAsync(context.spec.engine).await()
    }
    manager.leases.release(context)
  }
}
