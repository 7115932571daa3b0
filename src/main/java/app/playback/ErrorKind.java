package app.playback;

import app.android.protocol.ErrorCategory;

/**
 * The plugin's one error kind, carried by PlayerException, PlayerIOException, Failure and
 * FailureDescription. Each kind has the category and wire code sent to Dart in a FailureMessage,
 * and whether the failure may be retried.
 *
 * ErrorCodes.createSessionException maps ordinals to Media3 DRM error codes, so the first eleven
 * kinds keep this order: 2, 4 and 5 are license failures (6004), 3 the expired license (6008),
 * 9 the key refused by output policy (6005), 10 the missing provisioning (6002); 0, 1 and 6 to 8
 * are DRM system errors (6006). The order of the others does not matter.
 *
 * Only the wire codes "decoder.unavailable", "network.protocol_unsupported",
 * "container.unsupported", "policy.unsupported" and "network.http_forbidden" appear in the code;
 * the others follow their pattern. The message texts are not in the code either, so a kind's
 * message is its wire code.
 */
public enum ErrorKind {
   // DRM kinds in the order that ErrorCodes needs.
   DRM_ERROR(ErrorCategory.PLATFORM, "drm.error", false),
   /**
    * Ordinal 1: a DRM system error (6006).
    */
   DRM_CONFIG_INVALID(ErrorCategory.SOURCE, "drm.config_invalid", false),
   /**
    * Ordinal 2: a license failure (6004); retryable, unlike the other fixed-order kinds but
    * timeout.
    */
   DRM_LICENSE_FAILED(ErrorCategory.NETWORK, "drm.license_failed", true),
   /**
    * Ordinal 3: the expired license (6008).
    */
   DRM_LICENSE_EXPIRED(ErrorCategory.SOURCE, "drm.license_expired", false),
   /**
    * Ordinal 4: a license failure (6004).
    */
   DRM_LICENSE_DENIED(ErrorCategory.SOURCE, "drm.license_denied", false),
   /**
    * Ordinal 5: a license failure (6004); retryable.
    */
   DRM_LICENSE_TIMEOUT(ErrorCategory.NETWORK, "drm.license_timeout", true),
   /**
    * Ordinals 6 to 8 are DRM system errors (6006) whatever their category.
    */
   DRM_KEY_INVALID(ErrorCategory.PLATFORM, "drm.key_invalid", false),
   DRM_INTERNAL_ERROR(ErrorCategory.PLATFORM, "drm.internal_error", false),
   DRM_NOT_READY(ErrorCategory.INTERNAL, "drm.not_ready", false),
   /**
    * Ordinal 9: refused by output policy (6005); its category is RENDER, not a DRM one.
    */
   DRM_KEY_DENIED(ErrorCategory.RENDER, "drm.key_denied", false),
   /**
    * Ordinal 10: missing provisioning (6002); the last kind with a fixed place.
    */
   NOT_PROVISIONED(ErrorCategory.PLATFORM, "drm.not_provisioned", false),

   // Other DRM kinds.
   DRM_LICENSE_EMPTY(ErrorCategory.PROTOCOL, "drm.license_empty", false),
   /**
    * From here on, ordinals need no fixed place.
    */
   DRM_LICENSE_TOO_LARGE(ErrorCategory.PROTOCOL, "drm.license_too_large", false),
   DRM_LICENSE_REDIRECT_REJECTED(ErrorCategory.PROTOCOL, "drm.license_redirect_rejected", false),
   DRM_SCHEME_MISMATCH(ErrorCategory.SOURCE, "drm.scheme_mismatch", false),
   DRM_SCHEME_UNSUPPORTED(ErrorCategory.UNSUPPORTED, "drm.scheme_unsupported", false),
   DRM_INIT_DATA_TOO_LARGE(ErrorCategory.SOURCE, "drm.init_data_too_large", false),
   DRM_UNSUPPORTED(ErrorCategory.UNSUPPORTED, "drm.unsupported", false),
   DRM_UNAVAILABLE(ErrorCategory.UNSUPPORTED, "drm.unavailable", false),
   DRM_VERSION_UNSUPPORTED(ErrorCategory.UNSUPPORTED, "drm.version_unsupported", false),
   SECURE_DECODE_UNSUPPORTED(ErrorCategory.UNSUPPORTED, "drm.secure_decode_unsupported", false),
   SECURE_LEVEL_UNSUPPORTED(ErrorCategory.UNSUPPORTED, "drm.secure_level_unsupported", false),
   /**
    * Category DECODER though the wire code starts with "drm.".
    */
   SECURE_DECODER_UNAVAILABLE(ErrorCategory.DECODER, "drm.secure_decoder_unavailable", false),
   LICENSE_RESPONSE_EMPTY(ErrorCategory.PROTOCOL, "drm.license_response_empty", false),
   LICENSE_RESPONSE_TOO_LARGE(ErrorCategory.PROTOCOL, "drm.license_response_too_large", false),
   KEY_REQUEST_FAILED(ErrorCategory.PLATFORM, "drm.key_request_failed", false),

   // General kinds.
   UNKNOWN(ErrorCategory.INTERNAL, "internal.unknown", false),
   INTERNAL(ErrorCategory.INTERNAL, "internal.error", false),
   PLATFORM_FAILURE(ErrorCategory.PLATFORM, "platform.failure", false),
   LOAD_CANCELLED(ErrorCategory.CANCELLED, "load.cancelled", false),
   RESOURCE_EXHAUSTED(ErrorCategory.RESOURCE, "resource.exhausted", true),
   NOT_FOUND(ErrorCategory.SOURCE, "source.not_found", false),
   ALREADY_EXISTS(ErrorCategory.SOURCE, "source.already_exists", false),
   SOURCE_MISSING(ErrorCategory.SOURCE, "source.missing", false),
   INVALID_CONFIGURATION(ErrorCategory.SOURCE, "source.invalid_configuration", false),
   UNKNOWN_TRACK(ErrorCategory.SOURCE, "source.unknown_track", false),

   // Network.
   NETWORK_ERROR(ErrorCategory.NETWORK, "network.error", true),
   /**
    * The wire code does not follow the constant's name; keep it as it is sent.
    */
   ACCESS_DENIED(ErrorCategory.NETWORK, "network.http_forbidden", false),
   INVALID_RESPONSE(ErrorCategory.NETWORK, "network.invalid_response", false),
   DNS_FAILURE(ErrorCategory.NETWORK, "network.dns_failure", true),
   TLS_FAILURE(ErrorCategory.NETWORK, "network.tls_failure", false),
   TRANSPORT_FAILURE(ErrorCategory.NETWORK, "network.transport_failure", true),
   TIMEOUT(ErrorCategory.NETWORK, "network.timeout", true),
   CONNECT_FAILURE(ErrorCategory.NETWORK, "network.connect_failure", true),
   CONNECTION_LOST(ErrorCategory.NETWORK, "network.connection_lost", true),
   /**
    * Category UNSUPPORTED though the wire code starts with "network.".
    */
   NETWORK_PROTOCOL_UNSUPPORTED(ErrorCategory.UNSUPPORTED, "network.protocol_unsupported", false),
   RTMP_STREAM_UNAVAILABLE(ErrorCategory.NETWORK, "network.rtmp_stream_unavailable", true),
   /**
    * Category CONTAINER though the wire code starts with "network.".
    */
   RTMP_TRACK_LAYOUT_CHANGED(ErrorCategory.CONTAINER, "network.rtmp_track_layout_changed", false),

   // Container and decoder.
   CONTAINER_UNSUPPORTED(ErrorCategory.CONTAINER, "container.unsupported", false),
   ENCODING_UNSUPPORTED(ErrorCategory.CONTAINER, "container.encoding_unsupported", false),
   DECODER_UNAVAILABLE(ErrorCategory.DECODER, "decoder.unavailable", false),
   DECODER_UNSUPPORTED(ErrorCategory.DECODER, "decoder.unsupported", false),
   NO_AUDIO_CANDIDATE(ErrorCategory.DECODER, "decoder.no_audio_candidate", false),

   // Policy: what the caller asked for is not supported.
   UNSUPPORTED(ErrorCategory.UNSUPPORTED, "policy.unsupported", false),
   UNSUPPORTED_CONFIGURATION(ErrorCategory.UNSUPPORTED, "policy.unsupported_configuration", false),
   UNSUPPORTED_VERSION(ErrorCategory.UNSUPPORTED, "policy.unsupported_version", false),
   UNSUPPORTED_QUALITY(ErrorCategory.UNSUPPORTED, "policy.unsupported_quality", false),
   UNSUPPORTED_POSITION(ErrorCategory.UNSUPPORTED, "policy.unsupported_position", false),

   // Output.
   OUTPUT_IN_USE(ErrorCategory.RENDER, "render.output_in_use", false),
   SURFACE_CONFLICT(ErrorCategory.RENDER, "render.surface_conflict", false),
   SEEK_FAILED(ErrorCategory.PLATFORM, "playback.seek_failed", false),

   // Protocol: a call or reply that breaks the host API's rules.
   PROTOCOL_VIOLATION(ErrorCategory.PROTOCOL, "protocol.violation", false),
   INVALID_PAYLOAD_SIZE(ErrorCategory.PROTOCOL, "protocol.invalid_payload_size", false),
   RESPONSE_MISMATCH(ErrorCategory.PROTOCOL, "protocol.response_mismatch", false),
   INVALID_ARGUMENT(ErrorCategory.PROTOCOL, "protocol.invalid_argument", false),
   EMPTY_ID(ErrorCategory.PROTOCOL, "protocol.empty_id", false),
   FAILED_PRECONDITION(ErrorCategory.PROTOCOL, "protocol.failed_precondition", false),
   MODE_MISMATCH(ErrorCategory.PROTOCOL, "protocol.mode_mismatch", false),
   NOT_ATTACHED(ErrorCategory.PROTOCOL, "protocol.not_attached", false),
   NOT_PREPARED(ErrorCategory.PROTOCOL, "protocol.not_prepared", false),
   ACTIVE_STATE_PRESENT(ErrorCategory.PROTOCOL, "protocol.active_state_present", false),
   TRACK_SELECTED(ErrorCategory.PROTOCOL, "protocol.track_selected", false),

   // Lifecycle: the session or request is gone or superseded.
   STALE_REQUEST(ErrorCategory.CANCELLED, "session.stale_request", false),
   /**
    * No lifecycle kind is retryable; the request is gone, not failing.
    */
   SESSION_STALE(ErrorCategory.CANCELLED, "session.stale", false),
   SESSION_RELEASED(ErrorCategory.CANCELLED, "session.released", false),
   SESSION_CLOSED(ErrorCategory.CANCELLED, "session.closed", false),
   CLOSED(ErrorCategory.CANCELLED, "player.closed", false),
   DISPOSED(ErrorCategory.CANCELLED, "session.disposed", false);

   public final ErrorCategory category;
   /**
    * Every wire code listed here is distinct.
    */
   public final String wireCode;
   public final String message;
   /**
    * True only for the two retryable license kinds, RESOURCE_EXHAUSTED and the transient network
    * kinds.
    */
   public final boolean retryable;

   ErrorKind(ErrorCategory category, String wireCode, boolean retryable) {
      this.category = category;
      this.wireCode = wireCode;
      // No separate message text: the message always equals the wire code.
      this.message = wireCode;
      this.retryable = retryable;
   }
}
