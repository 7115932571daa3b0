/*
 * Invoking either plays directly on the session core for kind 0 or, for any other kind, runs a
 * lease-guarded load on request.sessionId with a PlayerStep, two LeaseStateFunction values and a
 * final false flag.
 */
package app.playback

import app.android.protocol.AndroidSessionCommand
import player.SessionAction
import player.LeaseStateFunction

class PlayOrPauseStep(
    private val owner: ChannelSession,
    private val request: AndroidSessionCommand,
    private val kind: Int
) {
    suspend operator fun invoke() {
        when (kind) {
            0 -> owner.core.play(request)
            else -> {
                owner.core.loadWithLease(
                    request.sessionId,
                    LeaseStateFunction(19),
                    SessionAction(11, owner.core),
                    PlayerStep(
                        2,
                        null
                    ),
                    LeaseStateFunction(20),
                    false
                )
            }
        }
    }
}
