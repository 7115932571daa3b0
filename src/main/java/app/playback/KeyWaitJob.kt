package app.playback

import app.platform.bridge.first

/**
 * Returns on ready true only; an error with ready false keeps waiting.
 */
internal suspend fun DrmSessionManagerImpl.keyWaitJob(): Pair<Boolean, RtmpErrorCode?> =
    stateFlow.first { it.first }
