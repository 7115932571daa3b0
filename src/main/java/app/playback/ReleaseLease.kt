package app.playback

class ReleaseLease(
  private val context: KeyRequestState,
  private val manager: KeyRequestFactory,
) {
  suspend operator fun invoke() {
    // A failure to close the pipeline is ignored, so the lease is released either way.
    runCatching {
      KeyRequestFactory.closePipeline(context.factory, context.params.pipeline).q()
    }
    manager.leases.release(context)
  }
}
