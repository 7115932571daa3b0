package app.playback

/**
 * The focus-change callback of one audio-focus grant ([token]): a change is handed to the
 * [coordinator] only while that grant is still current.
 */
class FocusLossCallback(
    private val token: Long,
    private val coordinator: ParticipantGroup,
) : (AudioFocusState) -> Unit {
    override fun invoke(state: AudioFocusState) {
        // A newer grant changes the generation, so events from an older grant are dropped.
        if (coordinator.generation == token) {
            coordinator.dispatchState(state)
        }
    }
}
