@file:JvmName("PreparedSessionOpen")

package app.playback

import app.android.protocol.AndroidLoadRequest

/**
 * Opens the entry [key] of [owner] for [message]: the owner's engine factory builds the engine,
 * which then prepares the source and gets the player's surface. An engine that fails to open is
 * released before the error is rethrown.
 */
suspend fun openPreparedSession(key: SessionIdentity, message: AndroidLoadRequest, owner: PlaybackSession2): PreparedSession {
    val source = message.source
    val options = message.options
    val policy = options.decoderPolicyOverride ?: owner.mediaConfig.decoderPolicy
    val engine = owner.callbacks.invoke(key, source, options)
    val entry = PreparedSession(key, source, options, engine, DecoderPreference.entries[policy.ordinal])
    try {
        engine.pause()
        engine.attachSurface(owner.surface)
    } catch (error: Throwable) {
        owner.releaseEngineAsync(engine)
        throw error
    }
    return entry
}
