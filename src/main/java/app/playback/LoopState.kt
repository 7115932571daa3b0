package app.playback

import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import app.android.protocol.LivePlaybackMode
import app.android.protocol.TrackMessage
import app.android.protocol.VideoConstraintsMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The Media3 player loop behind [Media3Engine]: a "yl-media3-…" handler thread whose
 * dispatcher runs every engine call, each forwarded to the session's [PlaybackSession]. The
 * methods are called on [dispatcher] only (Media3Engine.executeOnSession).
 */
internal class LoopState(private val owner: Media3Engine) {
    /**
     * The playback thread is started synchronously when LoopState is constructed.
     */
    val loop = PlaybackThreadStarter(owner, null).invokeSuspend(Unit) as PlaybackThread
    val thread: HandlerThread = loop.thread
    val handler: Handler = loop.handler
    val dispatcher: CoroutineDispatcher = loop.dispatcher
    private var surfaceClose: (() -> Unit)? = null

    // The first call on the loop opens the Media3 session (PlaybackAction kind 4) on this thread.
    private fun session(): PlaybackSession =
        owner.playback ?: player.PlaybackAction(owner, 4, loop).invoke().let { owner.requireOutput() }

    /** Disposes the Media3 session; false when it was not disposed cleanly. */
    fun shutdownRenderer(): Boolean =
        session().dispose()

    /** Play intent. */
    fun play() {
        // The lifecycle records the intent first; play() starts the player only while it is set.
        session().lifecycle.applyEvent(LifecycleEvent.USER_PLAY)
        session().play()
    }

    /** Pause intent. */
    fun pause() {
        session().lifecycle.applyEvent(LifecycleEvent.USER_PAUSE)
        session().pause()
    }

    /** Prepares the source (the first call on a new engine). */
    fun prepare(loop: LoopState) {
        // prepare must be given this same loop; any other loop throws IllegalStateException.
        check(loop === this)
        session().prepare()
    }

    /** Stops the player; its decoder is set up again by the next prepare. */
    fun prepareDecoder() {
        session().player.stop()
    }

    /** Stops playback; the session's recorded failure, if any, is returned. */
    fun applyConfig(): PlaybackException? {
        val session = session()
        session.player.stop()
        // The error is read after stop, so a failure recorded before the stop is still returned.
        return session.playbackError
    }

    fun dispatch() {
        session().pause()
    }

    /** Jumps to the live edge and plays; the session's recorded failure, if any, is returned. */
    fun seekToLiveEdge(): PlaybackException? {
        val session = session()
        session.player.seekToDefaultPosition()
        session.play()
        return session.playbackError
    }

    fun seekToPosition(positionMs: Long) {
        session().player.seekTo(positionMs)
    }

    /** Switches the live mode under the request id it commits; the resulting live state, null when not live. */
    fun setLivePlaybackMode(mode: LivePlaybackMode, requestId: Long): Any? {
        val session = session()
        session.liveMode = mode
        session.committedRequestId = requestId
        // The latency check runs after mode and request id are stored, so it uses the new mode.
        session.checkLiveLatency()
        return session.liveState(session.player.isCurrentMediaItemLive)
    }

    fun setDataSource(trackId: String) {
        session().selectAudioTrack(trackId)
    }

    fun selectAudioTrack(trackId: String) {
        session().selectAudioTrack(trackId)
    }

    fun selectVideoTrack(trackId: String) {
        TrackSelectionTask(owner, trackId, 2).invoke()
    }

    // the engine's memory-trim hook (ForEachSessionTrimmer passes the trim level)
    fun onTrimMemory(level: Int) {
        TrimMemoryTask(level, owner).invoke()
    }

    fun selectQuality(constraints: VideoConstraintsMessage) {
        session().setVideoConstraint(constraints)
    }

    fun setVolume(volume: Double) {
        session().player.setVolume(volume.toFloat())
    }

    fun setPlaybackSpeed(speed: Double) {
        val session = session()
        // The speed is kept on the session so that stop() can capture it in RestorePoint.
        session.playbackSpeed = speed.toFloat()
        session.player.setPlaybackSpeed(speed.toFloat())
    }

    fun refresh() {
        session().publishSnapshot()
    }

    /**
     * Attaches the texture's surface under its output token (SurfaceTask kind 0), so that frames drawn there
     * count as first frames; the previous surface's close action runs once it is replaced.
     */
    fun onVideoSurfaceAvailable(surface: Surface, close: () -> Unit) {
        session()
        // Requires owner.surface to be set; otherwise this throws NullPointerException.
        SurfaceTask(owner, surface, owner.surface!!.getOutput(), 0).invoke()
        // The old close action runs after the new surface is attached. It does not run when the
        // same action is passed again.
        surfaceClose?.takeIf { it !== close }?.invoke()
        surfaceClose = close
    }

    /**
     * The tracks, each with its selection, once the player knows them: at once when it has tracks, is
     * ready or ended, or has failed; otherwise (still idle before its prepare, or buffering) at its next
     * tracks change, state change past buffering or error. A player that has failed gives its failure
     * instead, so that only a decoder failure switches engines.
     */
    fun requestSnapshot(): CompletableDeferred<TrackSnapshot> {
        val player = session().player
        val result = CompletableDeferred<TrackSnapshot>()
        val state = player.playbackState
        // Each of these conditions means the player already knows its tracks or its failure, so no
        // listener is needed.
        if (!player.currentTracks.isEmpty || player.playerError != null || state == Player.STATE_READY || state == Player.STATE_ENDED) {
            complete(result)
        } else {
            // The listener removes itself on the first qualifying event, so result is completed
            // only once.
            player.addListener(object : Player.Listener {
                override fun onTracksChanged(tracks: Tracks) { if (!tracks.isEmpty) done() }
                // STATE_IDLE also completes it, for example after a stop.
                override fun onPlaybackStateChanged(state: Int) { if (state != Player.STATE_BUFFERING) done() }
                override fun onPlayerError(error: PlaybackException) = done()
                fun done() {
                    player.removeListener(this)
                    complete(result)
                }
            })
        }
        return result
    }

    private fun complete(result: CompletableDeferred<TrackSnapshot>) {
        val session = session()
        val kind = session.errorKind
        val error = session.player.playerError
        // A reconnecting RTMP session records no failure: the RTMP client's own error stands for it.
        val failure = when {
            // With no player error there is no failure, even if errorKind is set.
            error == null -> null
            kind != null -> PlayerException(kind, session.playbackError)
            else -> causeChain(error).firstOrNull { it is PlayerIOException }
        }
        if (failure != null) result.completeExceptionally(failure) else result.complete(snapshot())
    }

    private fun snapshot(): TrackSnapshot {
        val audio = ArrayList<TrackSnapshot.TrackEntry>()
        val video = ArrayList<TrackSnapshot.TrackEntry>()
        for ((groupIndex, group) in session().currentTracks().groups.withIndex()) {
            val into = when (group.type) {
                C.TRACK_TYPE_AUDIO -> audio
                C.TRACK_TYPE_VIDEO -> video
                else -> continue
            }
            for (track in 0 until group.length) {
                // A format without an id gets its position, e.g. group 1, track 0 gives "1:0".
                val id = group.getTrackFormat(track).id ?: "$groupIndex:$track"
                into += TrackSnapshot.TrackEntry(id, group.isTrackSelected(track))
            }
        }
        return TrackSnapshot(audio, video)
    }

    /** Stops playback and returns the state a later setupOutput restores. */
    fun stop(): RestorePoint {
        val session = session()
        val player = session.player
        // What the restore (PlaybackAction kind 3) puts back: the video constraints, the video
        // selection and the codec lock's family, with the ids of the selected video tracks.
        val limits = session.trackConstraints
        // Captured before player.stop(), so position and playWhenReady reflect playback as it was.
        val point = RestorePoint(
            player.currentPosition, session.forceLive, player.playWhenReady,
            session.trackOverride?.id,
            (session.videoTracks as List<*>).filterIsInstance<TrackMessage>().filter { it.isSelected }.map { it.id },
            session.playbackSpeed.toDouble(), player.volume.toDouble(),
            limits.maxWidth?.toLong(), limits.maxHeight?.toLong(), limits.maxBitrate?.toLong(),
            session.selectionState, session.codecFilter?.mimeType,
        )
        player.stop()
        return point
    }

    /** Restores a state taken by [stop]; completes once it is applied. */
    fun setupOutput(restore: RestorePoint): CompletableDeferred<Unit> {
        val session = session()
        val player = session.player
        player.setVolume(restore.volume.toFloat())
        player.setPlaybackSpeed(restore.speed.toFloat())
        // liveEdge comes from forceLive in stop(). A live-forced session returns to the live edge
        // instead of its old position.
        if (restore.liveEdge) {
            player.seekToDefaultPosition()
        } else {
            player.seekTo(restore.positionMs)
        }
        // play() goes through the session, so it is still subject to the lifecycle's play intent.
        if (restore.playbackIntended) {
            session.play()
        }
        // Returned already complete; nothing here waits for the player to apply the changes.
        return CompletableDeferred(Unit)
    }
}
