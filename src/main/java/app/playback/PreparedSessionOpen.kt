@file:JvmName("PreparedSessionOpen")

package app.playback

import app.android.protocol.AndroidLoadRequest
import kotlinx.coroutines.coroutineScope

/**
 * Opens the entry [key] of [owner] for [message] through [SessionOpener]: the owner's engine
 * factory builds the engine, which prepares the source under the player's lease; once the lease
 * holds it, the load step (MediaLoadAction) publishes the entry, which then gets the player's
 * surface.
 */
suspend fun openPreparedSession(key: SessionIdentity, message: AndroidLoadRequest, owner: PlayerController): PreparedSession =
    coroutineScope {
        SessionOpener(owner, owner.generation, key, message).invoke(this)
        // The load step publishes the entry; if invoke returns without one, checkNotNull throws
        // IllegalStateException.
        val entry = checkNotNull(owner.currentEntry)
        entry.engine.attachSurface(owner.surface)
        // With its surface, the load hands its protected output to the protected views
        // (Media3Engine.release marks it prepared, so a view can claim it).
        entry.engine.release()
        // coroutineScope returns this entry only after all its child coroutines have completed.
        entry
    }
