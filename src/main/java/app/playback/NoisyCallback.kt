package app.playback

/**
 * Kind 0: "audio becoming noisy" for the audio-focus grant [token]; reported to the
 * [coordinator] as [AudioFocusState.NOISY] only while that grant is still current.
 */
class NoisyCallback(
    private val token: Long,
    private val coordinator: ParticipantGroup,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // A callback from an older grant sees a different generation and is ignored.
            0 -> if (coordinator.generation == token) {
                coordinator.dispatchState(AudioFocusState.NOISY)
            }
            else -> throw UnsupportedOperationException("NoisyCallback kind $kind")
        }
    }
}
