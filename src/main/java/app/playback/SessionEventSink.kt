package app.playback

/**
 * Opens [mediaDrm] as the key session of [parent]'s license request: the MediaDrm key-status
 * events go to that request (DrmSession3.onKeyStatus). The request gets this as its scheduler and
 * uses what it returns as its key session.
 */
internal class SessionEventSink(
    private val mediaDrm: MediaDrmSession,
    private val parent: DrmSession,
) : () -> CacheStore {
    override fun invoke(): CacheStore {
        val request = checkNotNull(parent.mediaCrypto)
        mediaDrm.attach { status -> DrmSession3.onKeyStatus(request, status) }
        return mediaDrm
    }
}
