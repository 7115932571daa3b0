package app.playback

/**
 * The license settings one DrmSession's license fetch runs with (fetchLicense): they
 * become the license request's session key, request timeout and transport.
 */
class SessionConfig(
    /** The protected-surface key the key requests are issued for. */
    val deviceIdentity: SessionInfo,
    /** How long one license request may take, in ms (the request accepts 1 to 60000). */
    val unwrapNestedKeys: Long,
    /** Sends one key request's challenge and returns the license bytes. */
    val decryptConfig: LicenseTransport,
)
