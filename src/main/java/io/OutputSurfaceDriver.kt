package io

import android.view.Surface
import app.playback.OutputToken
import app.playback.PlaybackSession
import app.playback.Media3Engine
import app.playback.SurfaceTask

/**
 * Surface driver of a [Media3Engine]'s protected output (VideoOutputController.clock): it
 * hands the view's surface to the Media3 session on the engine's loop and takes it back. The
 * release action given with a surface runs once that surface is taken back.
 */
internal class OutputSurfaceDriver(private val owner: Media3Engine) {
    private var attached: Surface? = null
    private var onRelease: (() -> Unit)? = null

    /** Attaches [surface] for the output [token], replacing the current one (SurfaceTask kind 1). */
    suspend fun attach(surface: Surface, token: OutputToken, onRelease: () -> Unit) {
        owner.runOnLoop(SurfaceTask(owner, surface, token, 1))
        // Recorded only after the loop task returns, so a failed attach leaves the previous
        // surface recorded.
        attached = surface
        this.onRelease = onRelease
    }

    /** Detaches the surface last attached, if any, and runs its release action. */
    suspend fun detachSurface() {
        val surface = attached ?: return
        // Cleared before suspending, so a detach started meanwhile returns at once rather than
        // detaching twice.
        attached = null
        owner.runOnLoop { PlaybackSession.detachSurface(owner.requireOutput(), surface) }
        val release = onRelease
        // Cleared before invoking, so the action runs at most once even if it throws.
        onRelease = null
        release?.invoke()
    }
}
