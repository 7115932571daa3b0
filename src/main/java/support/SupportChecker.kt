package support

import app.android.protocol.AndroidDecoderPolicy
import app.android.protocol.AndroidDecoderType
import app.android.protocol.AndroidSourceKind
import app.android.protocol.AndroidSourceMessage
import app.android.protocol.Assessment
import app.android.protocol.AssessmentOutcome
import app.android.protocol.Capabilities
import app.android.protocol.ContainerFormat
import app.android.protocol.EngineKind
import app.android.protocol.ErrorScope
import app.android.protocol.FailureMessage
import app.android.protocol.LoadOptionsMessage
import app.android.protocol.PlaybackFeature
import app.tls.AmfIo
import app.playback.PlayerException
import app.playback.CodecList
import app.playback.CodecDescriptor
import app.playback.ErrorMapper
import app.playback.ErrorKind
import java.util.Locale

/**
 * Tells whether the device can play a source before it is loaded: the load's own source checks
 * (AmfIo.checkSourceOptions), the network schemes that the session can load, the containers
 * that the probe refuses and, under a hardware-only decoder policy, the device's hardware video
 * decoders ([evidence]). A compatible source gets the engines and features that the session
 * offers ([capabilities]); a failing check answers INCOMPATIBLE with a command-scoped failure.
 */
class SupportChecker {
    var evidence: CodecList? = null
    lateinit var capabilities: Capabilities

    /**
     * Any refusal gives INCOMPATIBLE with MEDIA3 as the engine, empty engine and feature lists,
     * and a COMMAND-scoped failure built from the mapped error.
     */
    fun assess(source: AndroidSourceMessage, options: LoadOptionsMessage, decoderPolicy: AndroidDecoderPolicy): Assessment {
        val refusal = refusalFor(source, options, decoderPolicy)
        // A compatible answer needs capabilities to be set first, or the lateinit read throws; the
        // first listed engine is the one chosen, and an empty engine list throws.
        if (refusal == null) {
            @Suppress("UNCHECKED_CAST")
            val engines = capabilities.engines as List<EngineKind>
            @Suppress("UNCHECKED_CAST")
            return Assessment(AssessmentOutcome.COMPATIBLE, engines.first(), engines, capabilities.features as List<PlaybackFeature>, null)
        }
        val mapped = ErrorMapper.describe(PlayerException(refusal, null))
        val failure = FailureMessage(mapped.kind.category, mapped.code, mapped.message, mapped.retryable, ErrorScope.COMMAND, null)
        return Assessment(AssessmentOutcome.INCOMPATIBLE, EngineKind.MEDIA3, emptyList<EngineKind>(), emptyList<PlaybackFeature>(), failure)
    }

    /**
     * The checks run in order and the first refusal wins, so an error from AmfIo's own source
     * checks is reported ahead of scheme, container or decoder refusals.
     */
    private fun refusalFor(source: AndroidSourceMessage, options: LoadOptionsMessage, decoderPolicy: AndroidDecoderPolicy): ErrorKind? {
        try {
            AmfIo.checkSourceOptions(source, options)
        } catch (e: PlayerException) {
            return e.kind
        }
        // Network sources go to the RTMP client (rtmp, rtmps) or through OkHttp (http, https).
        if (source.kind == AndroidSourceKind.NETWORK &&
            source.locator.substringBefore(':').lowercase(Locale.ROOT) !in setOf("http", "https", "rtmp", "rtmps")
        ) {
            return ErrorKind.NETWORK_PROTOCOL_UNSUPPORTED
        }
        // The probe refuses these containers (RoutingProbeExtractor).
        if (source.format == ContainerFormat.AVI || source.format == ContainerFormat.MPEG_PS) {
            return ErrorKind.CONTAINER_UNSUPPORTED
        }
        if (decoderPolicy == AndroidDecoderPolicy.HARDWARE_REQUIRED) {
            // With no codec list, or one of another element type, the hardware check is skipped
            // and the source passes.
            val codecs = evidence ?: return null
            @Suppress("UNCHECKED_CAST")
            val list = codecs.codecs as? List<CodecDescriptor> ?: return null
            // One hardware decoder of any MIME type is enough; an empty list refuses the source.
            if (list.none { codecs.getDecoderType(it.name) == AndroidDecoderType.HARDWARE }) {
                return ErrorKind.DECODER_UNAVAILABLE
            }
        }
        return null
    }
}
