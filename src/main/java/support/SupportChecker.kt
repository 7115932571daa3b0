package support

import app.android.protocol.AndroidDecoderPolicy
import app.android.protocol.AndroidDecoderType
import app.android.protocol.AndroidSourceKind
import app.android.protocol.AndroidSourceMessage
import app.android.protocol.Assessment
import app.android.protocol.AssessmentOutcome
import app.android.protocol.ContainerFormat
import app.android.protocol.EngineKind
import app.android.protocol.ErrorScope
import app.android.protocol.FailureMessage
import app.android.protocol.LoadOptionsMessage
import app.android.protocol.PlaybackFeature
import app.playback.AudioDecodeException
import app.playback.CodecList
import app.playback.CodecDescriptor
import app.playback.ErrorMapper
import app.playback.RtmpErrorCode
import java.util.Locale

/**
 * Tells whether the device can play a source before it is loaded: the network protocol, the
 * container and, under a hardware-only decoder policy, the device's hardware video decoders
 * ([evidence]). A failing check answers INCOMPATIBLE with a command-scoped failure.
 */
class SupportChecker {
    var evidence: CodecList? = null

    fun assess(source: AndroidSourceMessage, options: LoadOptionsMessage, decoderPolicy: AndroidDecoderPolicy): Assessment {
        val engines = listOf(EngineKind.MEDIA3, EngineKind.MANAGED_FALLBACK)
        val refusal = refusalFor(source, decoderPolicy)
            ?: return Assessment(AssessmentOutcome.COMPATIBLE, EngineKind.MEDIA3, engines, PlaybackFeature.entries, null)
        val mapped = ErrorMapper.describe(AudioDecodeException(refusal, null))
        val failure = FailureMessage(mapped.kind.category, mapped.code, mapped.message, mapped.retryable, ErrorScope.COMMAND, null)
        return Assessment(AssessmentOutcome.INCOMPATIBLE, EngineKind.MEDIA3, emptyList<EngineKind>(), emptyList<PlaybackFeature>(), failure)
    }

    private fun refusalFor(source: AndroidSourceMessage, decoderPolicy: AndroidDecoderPolicy): RtmpErrorCode? {
        if (source.kind == AndroidSourceKind.NETWORK) {
            val scheme = source.locator.substringBefore(':', "").lowercase(Locale.ROOT)
            if (scheme !in setOf("http", "https", "rtmp", "rtmps")) {
                return RtmpErrorCode.NETWORK_PROTOCOL_UNSUPPORTED
            }
        }
        // The probe refuses these containers (RoutingProbeExtractor).
        if (source.format == ContainerFormat.AVI || source.format == ContainerFormat.MPEG_PS) {
            return RtmpErrorCode.CONTAINER_UNSUPPORTED
        }
        if (decoderPolicy == AndroidDecoderPolicy.HARDWARE_REQUIRED) {
            val codecs = evidence ?: return null
            @Suppress("UNCHECKED_CAST")
            val list = codecs.codecs as? List<CodecDescriptor> ?: return null
            if (list.none { codecs.getDecoderType(it.name) == AndroidDecoderType.HARDWARE }) {
                return RtmpErrorCode.DECODER_UNAVAILABLE
            }
        }
        return null
    }
}
