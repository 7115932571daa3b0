package messages

import app.android.protocol.LivePlaybackMode

/** A seek as the pipeline's player takes it (seekPlayer): the live mode and the position. */
internal class SeekMessage(val mode: LivePlaybackMode, val position: Long)
