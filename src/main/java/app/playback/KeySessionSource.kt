package app.playback

/**
 * Hands [parent]'s license request its key session: the request gets this as its scheduler and, in
 * its open step, attaches what it returns ([mediaDrm], the session's MediaDrm handle) with its own
 * key-status handler.
 */
internal class KeySessionSource(
    private val mediaDrm: MediaDrmSession,
    private val parent: DrmSession,
) : () -> DrmKeySession {
    /**
     * Every call returns the same handle; no new MediaDrm session is opened.
     */
    override fun invoke(): DrmKeySession = mediaDrm
}
