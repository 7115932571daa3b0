package app.android.protocol

import io.flutter.plugin.common.BinaryMessenger

/**
 * The Pigeon host API AndroidPlayerHostApi: one method per channel
 * dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.<method>. The suspending methods are
 * run on the main dispatcher by CommandHandler.
 */
interface PlayerApi {
    fun attach()
    fun assess(request: AndroidAssessRequest): Assessment
    /**
     * load and setLivePlaybackMode are the only suspending methods with a reply value; the others
     * reply with a null result on success.
     */
    suspend fun load(request: AndroidLoadRequest): LoadReply
    suspend fun play(command: AndroidSessionCommand)
    fun pause(command: AndroidSessionCommand)
    fun seekTo(command: AndroidSeekCommand)
    suspend fun seekToLiveEdge(command: AndroidSessionCommand)
    fun setPlaybackSpeed(command: AndroidSpeedCommand)
    suspend fun selectAudioTrack(command: TrackCommand)
    suspend fun selectVideoTrack(command: VideoTrackCommand)
    suspend fun setVideoConstraints(command: VideoConstraintsCommand)
    suspend fun setLivePlaybackMode(command: LivePlaybackModeCommand): LivePlaybackModeReply
    fun setVolume(volume: Double)
    suspend fun stop()
    suspend fun dispose()

    companion object {
        /** Binds every method to its channel; a null api clears the handlers. */
        @JvmStatic
        @JvmOverloads
        fun setUp(binaryMessenger: BinaryMessenger, api: PlayerApi?, messageChannelSuffix: String = "") {
            AndroidPlayerHostApiSetup.setUp(binaryMessenger, api, messageChannelSuffix)
        }
    }
}
