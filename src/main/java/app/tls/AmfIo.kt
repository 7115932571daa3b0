/*
 * Collects stateless helpers that a playback layer calls around loading and selecting media. These
 * include validating source and load options, choosing and pinning a video track, encoding and
 * decoding AMF0 data, computing a Poly1305 tag, checking HTTP headers, and a set of platform
 * compatibility and structural equality utilities. For track work, resolveTrackSelection and
 * applyTrackOverride both build the candidate list with getTrackCandidates, and
 * selectTrackForQuality matches it against toQuality before checking the codec and the size and
 * rate caps. Validation failures are raised as PlayerException: checkState uses
 * INVALID_CONFIGURATION, and throwInvalidState uses UNSUPPORTED_CONFIGURATION. The only shared
 * mutable state is the reflection cache that isTraceEnabled fills on older API levels.
 */
package app.tls

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.AudioDeviceInfo
import android.os.Build
import android.os.Trace
import android.util.Log
import android.view.Display
import androidx.core.view.RoundedCornerCompat
import androidx.media3.common.C
import androidx.media3.common.ColorInfo
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.google.common.base.Preconditions
import com.google.common.math.IntMath
import com.google.crypto.tink.shaded.protobuf.ByteString
import okhttp3.Headers
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import app.android.protocol.FailureMessage
import app.android.protocol.AndroidSourceKind
import app.android.protocol.AndroidSourceMessage
import app.android.protocol.BufferKind
import app.android.protocol.ContainerFormat
import app.android.protocol.PlaybackFailedMessage
import app.android.protocol.LoadOptionsMessage
import app.android.protocol.NetworkPolicyKind
import app.android.protocol.PlaybackMode
import app.playback.PlayerIOException
import app.playback.FixedVideoState
import app.playback.QualityConstraint
import app.playback.ErrorKind
import app.playback.RtmpAddress
import app.playback.ProtocolChecks.fail
import app.playback.ProtocolChecks.limitExceeded
import app.playback.ProtocolChecks.readFully
import app.playback.ProtocolChecks.readUInt32
import app.playback.ProtocolChecks.readUInt8
import app.playback.PlayerException
import app.playback.VideoCandidate
import app.playback.VideoConstraints
import app.playback.VideoQuality

import java.io.ByteArrayInputStream
import java.io.DataOutputStream
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.math.RoundingMode
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.util.Arrays
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import java.util.regex.Pattern
import kotlin.reflect.KClass

/**
 * Abstract holder whose one instance member is sessionId; every helper lives in the companion
 * object and needs no instance.
 */
abstract class AmfIo {
    /**
     * Supplied by subclasses; none of the companion helpers read it.
     */
    abstract val sessionId: Int?

    companion object {
        // Reflection cache for isTraceEnabled below API 29. It stays null until the first
        // successful lookup, and its null state decides whether the lookup runs again.
        var isTagEnabledMethod: java.lang.reflect.Method? = null

        // Value of the hidden Trace.TRACE_TAG_APP field, read by reflection before the method
        // lookup. It stays 0 until that read succeeds.
        var traceTagApp: kotlin.Long = 0

        var traceBeginMethod: java.lang.reflect.Method? = null

        var traceEndMethod: java.lang.reflect.Method? = null

        // Returns a compat copy of the display's corner at the given position. It returns null
        // below API 31 or when the display reports no corner there.
        fun getRoundedCorner(display: Display, position: Int): RoundedCornerCompat? {
            if (Build.VERSION.SDK_INT >= 31) {
                val corner = display.getRoundedCorner(position)
                if (corner != null) {
                    // Positions 0 to 3 map to themselves; any other value throws
                    // IllegalArgumentException instead of being passed on.
                    val cornerPosition = when (val value = corner.position) {
                        0 -> 0
                        1 -> 1
                        2 -> 2
                        3 -> 3
                        else -> throw IllegalArgumentException("Invalid position: $value")
                    }
                    return RoundedCornerCompat(cornerPosition, corner.radius, corner.center.x, corner.center.y)
                }
            }
            return null
        }

        // Handles failures from reflective calls. When the invoked method itself threw, a
        // RuntimeException cause is rethrown as is, and any other cause, including an Error, is
        // wrapped in a new RuntimeException. Every other failure, such as a missing or
        // inaccessible member, is only logged at verbose level and returns, so the caller can fall
        // back.
        fun handleReflectionException(methodName: String, e: Exception) {
            if (e is InvocationTargetException) {
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
            Log.v("Trace", "Unable to call $methodName via reflection", e)
        }

        // A2DP and SCO count as Bluetooth on every API level; the BLE types depend on the running
        // level.
        fun isBluetoothDeviceType(type: Int): Boolean {
            if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true
            }
            val sdk = Build.VERSION.SDK_INT
            // BLE headsets and speakers count only from API 31, and BLE broadcast only from API 33.
            if (sdk >= 31 && (type == AudioDeviceInfo.TYPE_BLE_HEADSET || type == AudioDeviceInfo.TYPE_BLE_SPEAKER)) {
                return true
            }
            return sdk >= 33 && type == AudioDeviceInfo.TYPE_BLE_BROADCAST
        }

        // Reports whether app tracing is on. API 29+ asks Trace directly. Older levels call the
        // hidden isTagEnabled with the app tag through cached reflection. The catch yields false
        // only for lookup or access failures, because handleReflectionException rethrows when
        // isTagEnabled itself throws.
        fun isTraceEnabled(): Boolean {
            if (Build.VERSION.SDK_INT >= 29) {
                return Trace.isEnabled()
            }
            return try {
                // The tag is stored before the method lookup. If getMethod fails, the method stays
                // null and the lookup runs again on the next call.
                if (isTagEnabledMethod == null) {
                    traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
                }
                // Invoked with a null receiver because the method is static; the result is unboxed
                // from Boolean.
                isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
            } catch (e: Exception) {
                handleReflectionException("isTagEnabled", e)
                false
            }
        }

        // Reads a boolean meta-data flag from the application's manifest entry through
        // PackageManager. A missing package, a missing meta-data bundle or an absent key all give
        // false.
        fun isContentSizingEnabled(context: Context): Boolean {
            val applicationContext = context.applicationContext
            val metaData = try {
                applicationContext.packageManager
                    .getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA).metaData
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("ContentSizingFlag", "Could not get metadata", e)
                null
            }
            // metaData is null when the manifest declares no meta-data, so the safe call and the
            // elvis keep the default at false.
            return metaData?.getBoolean("io.flutter.embedding.android.EnableContentSizing", false) ?: false
        }

        // Fills each "%s" in order with the next argument's string form and never lets a failing
        // toString escape. For example, ("a %s b %s", 1) gives "a 1 b %s", and ("x %s", 1, 2)
        // gives "x 1 [2]". A null template becomes "null" through Kotlin's nullable toString.
        fun lenientFormat(template: String?, vararg args: Any?): String {
            val templateText = template.toString()
            @Suppress("UNCHECKED_CAST")
            val values = args as Array<Any?>

            for (index in values.indices) {
                val value = values[index]
                values[index] = if (value == null) {
                    "null"
                } else {
                    try {
                        value.toString()
                    } catch (e: Exception) {
                        // The fallback label uses the class name and identity hash so it never
                        // calls the throwing toString or hashCode again.
                        val objectId = value.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(value))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for $objectId", e)
                        "<" + objectId + " threw " + e.javaClass.name + ">"
                    }
                }
            }

            // Only an initial capacity guess of 16 characters per argument plus the template; the
            // builder grows past it if needed.
            val builder = StringBuilder(values.size * 16 + templateText.length)
            var templateStart = 0
            var argIndex = 0
            while (argIndex < values.size) {
                // Searching from templateStart skips text already copied. The loop stops as soon
                // as either the arguments or the placeholders run out.
                val placeholderStart = templateText.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(templateText, templateStart, placeholderStart)
                builder.append(values[argIndex])
                // Skips the two characters of "%s" so the next search starts after this
                // placeholder.
                templateStart = placeholderStart + 2
                argIndex++
            }
            // Copies the rest of the template, including any "%s" left without an argument.
            builder.append(templateText, templateStart, templateText.length)

            // Arguments without a placeholder are appended in square brackets
            if (argIndex < values.size) {
                builder.append(" [")
                builder.append(values[argIndex])
                for (rest in argIndex + 1 until values.size) {
                    builder.append(", ")
                    builder.append(values[rest])
                }
                builder.append(']')
            }
            return builder.toString()
        }

        // Does nothing and returns Unit.
        fun qualityCandidatesDummyGuard() = Unit

        // Validates a source and its load options before loading, in a fixed order: DRM, RTMP,
        // start position, buffer limits, buffer kind, then network policy. The first rule broken
        // throws PlayerException: DRM_CONFIG_INVALID, CONTAINER_UNSUPPORTED,
        // UNSUPPORTED_CONFIGURATION, or INVALID_CONFIGURATION through checkState. It returns
        // normally only when every rule passes.
        fun checkSourceOptions(
            source: AndroidSourceMessage,
            options: LoadOptionsMessage,
        ) {
            val policy = source.networkPolicy
            val container = source.format
            val kind = source.kind
            val uri = source.locator
            val buffer = options.bufferStrategy
            val bufferKind = buffer.kind
            val startPosition = options.startPositionMs
            val drm = source.drm

            // DRM is accepted only for a network DASH source over http or https with a timeout
            // from 1 to 60000 ms inclusive. For example, a timeout of 0 or 60001, or a DRM block
            // on a non-network source, is rejected.
            if (drm != null) {
                val isHttpDash = kind == AndroidSourceKind.NETWORK &&
                        container == ContainerFormat.DASH &&
                        (uri.startsWith("https://") || uri.startsWith("http://"))

                if (!isHttpDash || drm.timeoutMs !in 1L..60000L) {
                    throw PlayerException(ErrorKind.DRM_CONFIG_INVALID, null)
                }
            }

            if (kind == AndroidSourceKind.NETWORK &&
                setOf("rtmp", "rtmps").contains(uri.substringBefore(':').lowercase(Locale.ROOT))
            ) {
                val request = source.request
                // Called only for whatever checks parse makes on the address; its result is not
                // kept.
                RtmpAddress.parse(uri)

                // RTMP streams must use AUTOMATIC or FLV as the container; any other container
                // throws CONTAINER_UNSUPPORTED.
                if (!setOf(ContainerFormat.AUTOMATIC, ContainerFormat.FLV).contains(container)) {
                    throw PlayerException(ErrorKind.CONTAINER_UNSUPPORTED, null)
                }

                // RTMP is only accepted for live playback without any request or buffer customisation
                val isPlainLive = source.intent != PlaybackMode.ON_DEMAND &&
                        (startPosition ?: 0L) == 0L &&
                        request?.headers.orEmpty().isEmpty() &&
                        request?.credentials.orEmpty().isEmpty() &&
                        policy?.kind != NetworkPolicyKind.MANAGED &&
                        bufferKind != BufferKind.BOUNDED

                if (!isPlainLive) {
                    throw PlayerException(ErrorKind.UNSUPPORTED_CONFIGURATION, null)
                }
            }

            // A null start position is skipped; a negative one throws INVALID_CONFIGURATION.
            if (startPosition != null) {
                checkState(startPosition >= 0L)
            }

            // Each non-null buffer limit must be from 1 to 2147483647; anything else throws
            // INVALID_CONFIGURATION.
            listOf(buffer.maxBytes, buffer.maxDurationMs, buffer.backBufferMs)
                .filterNotNull()
                .forEach { checkPolicyInRange(it, true) }

            // This runs after the range checks, so a BOUNDED buffer with an out-of-range limit
            // fails as INVALID_CONFIGURATION rather than UNSUPPORTED_CONFIGURATION.
            if (bufferKind == BufferKind.BOUNDED) {
                throw PlayerException(ErrorKind.UNSUPPORTED_CONFIGURATION, null)
            }

            // Any buffer limit still non-null here throws INVALID_CONFIGURATION even when it
            // passed the range check. Only a non-BOUNDED buffer with all three limits null gets
            // past this block.
            run {
                val isValidMaxLimit = listOf(
                    buffer.maxBytes,
                    buffer.maxDurationMs,
                    buffer.backBufferMs
                ).all { it == null }

                checkState(isValidMaxLimit)
            }

            // PLATFORM_DEFAULT requires all six policy fields to be null. Any other kind needs a
            // network source and all six fields set: both timeouts at least 1, the retry and
            // redirect fields at least 0, all below 2^31, and the minimum retry delay no greater
            // than the maximum.
            if (policy != null) {
                val networkTimeouts = listOf(
                    policy.connectTimeoutMs,
                    policy.readTimeoutMs,
                    policy.maxRetries,
                    policy.minRetryDelayMs,
                    policy.maxRetryDelayMs,
                    policy.maxRedirects
                )

                if (policy.kind == NetworkPolicyKind.PLATFORM_DEFAULT) {
                    checkState(networkTimeouts.all { it == null })
                    return
                }

                if (kind != AndroidSourceKind.NETWORK) {
                    throw PlayerException(ErrorKind.UNSUPPORTED_CONFIGURATION, null)
                }

                checkPolicyInRange(policy.connectTimeoutMs, true)
                checkPolicyInRange(policy.readTimeoutMs, true)
                checkPolicyInRange(policy.maxRetries, false)
                checkPolicyInRange(policy.maxRedirects, false)
                checkPolicyInRange(policy.minRetryDelayMs, false)
                checkPolicyInRange(policy.maxRetryDelayMs, false)

                // The !! cannot throw here, because checkPolicyInRange above already rejected null
                // delays.
                checkState(policy.minRetryDelayMs!! <= policy.maxRetryDelayMs!!)
            }
        }

        // Reads four bytes at offset as an unsigned little-endian 32-bit value; the final mask
        // keeps it non-negative when the top bit is set. For example, bytes 01 00 00 80 give
        // 0x80000001 = 2147483649. Reading needs offset + 3 inside the array.
        fun load32(offset: Int, bytes: ByteArray): Long {
            val low = (bytes[offset].toInt() and 0xff) or
                    ((bytes[offset + 1].toInt() and 0xff) shl 8) or
                    ((bytes[offset + 2].toInt() and 0xff) shl 16)
            return (((bytes[offset + 3].toInt() and 0xff) shl 24) or low).toLong() and 0xffffffffL
        }

        // Returns the base-2 logarithm of x rounded up, so a power of two gives its exact
        // exponent. For example, 1 gives 0 because x - 1 = 0 has 32 leading zeros.
        fun log2Ceiling(x: kotlin.Int): kotlin.Int {
            val mode = RoundingMode.CEILING

            // Zero and negative inputs throw IllegalArgumentException before any bit counting.
            require(x > 0) { "x ($x) must be > 0" }

            // mode is fixed at CEILING, so the ceiling branch runs; for example, 5 gives 3 and 8
            // gives 3.
            when (mode) {
                RoundingMode.UNNECESSARY -> IntMath.log2(x, RoundingMode.UNNECESSARY)
                RoundingMode.DOWN, RoundingMode.FLOOR -> {}
                RoundingMode.UP, RoundingMode.CEILING -> return 32 - Integer.numberOfLeadingZeros(x - 1)
                RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                    val leadingZeros = Integer.numberOfLeadingZeros(x)
                    val cmp = (-1257966797 ushr leadingZeros) - x
                    return 31 - leadingZeros + (cmp.inv().inv() ushr 31)
                }
            }

            return 31 - Integer.numberOfLeadingZeros(x)
        }

        // Removes key from a context that is a single element: the result is the empty context
        // when the keys match, otherwise the element unchanged.
        fun minusKey(
            element: CoroutineContext.Element,
            key: CoroutineContext.Key<*>,
        ): CoroutineContext {
            return if (element.key == key) EmptyCoroutineContext else element
        }

        // Builds OkHttp headers from alternating names and values, after trimming each entry and
        // checking its characters. For example, (" Accept ", "text/html ") becomes Accept:
        // text/html. An odd count throws IllegalArgumentException before anything is checked.
        fun headersOf(vararg namesAndValues: String): Headers {
            if (namesAndValues.size % 2 != 0) {
                throw IllegalArgumentException("Expected alternating header names and values")
            }

            // The spread into arrayOf yields a new array, so trimming writes there and the
            // caller's array keeps its original entries.
            val headers = arrayOf(*namesAndValues)

            for (i in headers.indices) {
                // Java callers can pass null elements despite the non-null Kotlin type, so nulls
                // are rejected here.
                @Suppress("SENSELESS_COMPARISON")
                if (headers[i] == null) {
                    throw IllegalArgumentException("Headers cannot be null")
                }
                headers[i] = headers[i].trim()
            }

            // Even indices are names and odd indices are values. The even size checked above keeps
            // i + 1 in range.
            for (i in headers.indices step 2) {
                val name = headers[i]
                val value = headers[i + 1]

                // The name is checked before its value, so a bad name is reported even when the
                // value is also bad.
                checkHeaderName(name)
                checkHeaderValue(value, name)
            }

            return Headers.headersOf(*headers)
        }

        // Returns new selector parameters in which every video override is removed and, when the
        // state pins a track id, one override for that track is added. Overrides for other track
        // types are kept, and base itself is not modified. When the pinned id matches no
        // candidate, or more than one, base is returned unchanged, including its old video
        // overrides.
        @JvmStatic
        fun applyTrackOverride(
            base: DefaultTrackSelector.Parameters,
            tracks: Tracks,
            state: FixedVideoState,
        ): DefaultTrackSelector.Parameters {
            val builder = base.buildUpon()
            // Works on a copy of the override map so removing entries never touches base.
            val overrides = HashMap(base.overrides)

            // Drop existing video overrides
            val iterator = overrides.values.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().mediaTrackGroup.type == C.TRACK_TYPE_VIDEO) {
                    iterator.remove()
                }
            }

            // singleOrNull yields null for zero or several matching ids, and the elvis then
            // returns from applyTrackOverride itself.
            state.fixedTrackId?.let { trackId ->
                val candidate = getTrackCandidates(tracks)
                    .singleOrNull { it.id == trackId }
                    ?: return base

                val override = TrackSelectionOverride(candidate.group, candidate.index)
                overrides[override.mediaTrackGroup] = override
            }

            // Clearing first and re-adding leaves the builder with exactly the overrides left in
            // the map.
            return builder.clearOverrides().apply { overrides.values.forEach { addOverride(it) } }.build()
        }

        // Adds context to element. An empty context returns the element alone; otherwise
        // CoroutineContext.plus lets entries of context replace same-keyed ones in element.
        fun plusContext(
            element: CoroutineContext.Element,
            context: CoroutineContext,
        ): CoroutineContext {
            if (context === EmptyCoroutineContext) {
                return element
            }

            return element.plus(context) as CoroutineContext
        }

        // The value must fit an Int; with nonZero set, 0 is rejected as well.
        @JvmStatic
        fun checkPolicyInRange(value: Long?, nonZero: kotlin.Boolean) {
            checkState(
                value != null &&
                        value >= (if (nonZero) 1L else 0L) &&
                        value < 2147483648L
            )
        }

        // Reads the 33-bit PCR base of an MPEG transport stream packet that starts at
        // startOfPacket, in 90 kHz units, ignoring the 9-bit extension. It returns C.TIME_UNSET
        // when the packet is too short, has the transport error bit set, belongs to another PID,
        // or has no PCR. The packet's read position is left wherever parsing stopped.
        fun readPcrFromPacket(packet: ParsableByteArray, startOfPacket: Int, pcrPid: Int): Long {
            packet.setPosition(startOfPacket)
            if (packet.bytesLeft() < 5) {
                return C.TIME_UNSET
            }
            val header = packet.readInt()
            // 0x800000 is the transport error indicator in the second header byte; flagged packets
            // are skipped.
            if ((header and 0x800000) != 0) {
                return C.TIME_UNSET
            }
            // The 13-bit PID sits in bits 8 to 20 of the big-endian header word.
            if ((header and 0x1fff00) shr 8 != pcrPid) {
                return C.TIME_UNSET
            }
            // Adaptation field present, long enough, and carrying the PCR flag
            if ((header and 0x20) != 0 && packet.readUnsignedByte() >= 7 && packet.bytesLeft() >= 7 && (packet.readUnsignedByte() and 0x10) == 0x10) {
                // The six bytes hold the 33-bit base followed by reserved bits and the extension.
                // For example, bytes 00 00 00 00 80 give a base of 1, and 00 00 00 01 00 give 2.
                val pcrBytes = ByteArray(6)
                packet.readBytes(pcrBytes, 0, 6)
                return ((pcrBytes[0].toLong() and 0xffL) shl 25) or
                        ((pcrBytes[1].toLong() and 0xffL) shl 17) or
                        ((pcrBytes[2].toLong() and 0xffL) shl 9) or
                        ((pcrBytes[3].toLong() and 0xffL) shl 1) or
                        ((pcrBytes[4].toLong() and 0xffL) shr 7)
            }
            return C.TIME_UNSET
        }

        // Turns a requested quality into a pinned track id. The state is returned as is when no
        // quality is requested or no track groups are known yet. When no candidate matches, the
        // result is a state built from "trackUnavailable" and 0. Otherwise the result keeps the
        // requested quality and old reason and takes the matched id. Selection failures propagate
        // as UNSUPPORTED_CONFIGURATION.
        @JvmStatic
        fun resolveTrackSelection(
            tracks: Tracks,
            state: FixedVideoState,
            caps: QualityConstraint,
            videoConstraints: VideoConstraints,
        ): FixedVideoState {
            fun unresolved(reason: String): FixedVideoState =
                FixedVideoState(reason, 0)

            // An empty group list means tracks are not known yet, so the state is kept unchanged
            // rather than reported as unavailable.
            return state.quality?.takeIf { !tracks.groups.isEmpty() }?.let { requested ->
                val selected = selectTrackForQuality(
                    requested,
                    getTrackCandidates(tracks),
                    caps,
                    videoConstraints,
                ) ?: return unresolved("trackUnavailable")

                FixedVideoState(
                    requested,
                    selected.id,
                    state.reason,
                )
            } ?: state
        }

        @JvmStatic
        fun validateVideoCodec(format: Format) {
            val mimeType = format.sampleMimeType
            val codecs = format.codecs

            // Codecs are lowercased so "AVC1.64001F" matches, while the MIME type must match
            // exactly.
            val normalizedCodecs = codecs?.lowercase(Locale.ROOT)

            // matches() requires the whole string to fit. For example, "avc1.64001f" gives profile
            // "64" from characters 5 and 6, while "avc1.64001f.x" is rejected.
            val codecPrefix = normalizedCodecs
                ?.takeIf {
                    Pattern.compile("avc[13]\\.[0-9a-f]{6}")
                        .matcher(it)
                        .matches()
                }
                ?.substring(5, 7)

            val isSafeH264Profile = mimeType == "video/avc" &&
                    setOf("42", "4d", "58", "64").contains(codecPrefix)

            // The comparison with true turns a null codecs string into false. For example,
            // "hvc1.1.6.l93.b0" passes, while "hvc1.2.4.l153" fails on its profile field.
            val isSafeHevc = mimeType == "video/hevc" &&
                    normalizedCodecs
                        ?.let {
                            Pattern.compile(
                                "(?:hvc1|hev1)\\.1\\.[0-9a-f]{1,8}\\.[lh](?:30|60|63|90|93|120|123|150|153|156|180|183|186)" +
                                        "(?:\\.[0-9a-f]{2}){0,6}"
                            ).matcher(it).matches()
                        } == true

            if (isSafeH264Profile || isSafeHevc) {
                val colorInfo = format.colorInfo

                // hdrStaticInfo must be null, and the luma and chroma bit depths and the transfer must each be -1 or the one listed
                // value. A missing colorInfo passes.
                if (colorInfo?.hdrStaticInfo == null &&
                    (colorInfo == null || colorInfo.lumaBitdepth == -1 || colorInfo.lumaBitdepth == 8) &&
                    (colorInfo == null || colorInfo.chromaBitdepth == -1 || colorInfo.chromaBitdepth == 8) &&
                    (colorInfo == null || colorInfo.colorTransfer == -1 || colorInfo.colorTransfer == 3)
                ) {
                    return
                }
            }

            throwInvalidState()
        }

        /**
         * The DRM session's check on new tracks (PlaybackSession.onTracksChanged): every video
         * track must pass [validateVideoCodec], so protected content never offers a format outside
         * the safe H.264/HEVC SDR set; the first one outside it throws UNSUPPORTED_CONFIGURATION.
         */
        @JvmStatic
        fun validateVideoTracks(tracks: Tracks) {
            for (group in tracks.groups) {
                if (group.mediaTrackGroup.type != C.TRACK_TYPE_VIDEO) {
                    continue
                }
                // Every track in a video group is checked, including ones the device does not
                // handle, so any odd track in the group throws.
                for (trackIndex in 0 until group.length) {
                    validateVideoCodec(group.getTrackFormat(trackIndex))
                }
            }
        }

        // Maps a false condition to INVALID_CONFIGURATION, while throwInvalidState raises
        // UNSUPPORTED_CONFIGURATION.
        fun checkState(value: kotlin.Boolean) {
            if (!value) {
                throw PlayerException(ErrorKind.INVALID_CONFIGURATION, null)
            }
        }

        // Finds the one candidate whose format, converted by toQuality, equals the requested
        // quality, and returns null when none does. It throws UNSUPPORTED_CONFIGURATION, in this
        // order, when several candidates match, when the codec fails validateVideoCodec, when the
        // match is unsupported or its id repeats, or when the quality breaks a cap.
        @JvmStatic
        fun selectTrackForQuality(
            quality: VideoQuality,
            candidates: kotlin.collections.ArrayList<VideoCandidate>,
            caps: QualityConstraint,
            videoConstraints: VideoConstraints,
        ): VideoCandidate? {
            val matches = ArrayList<VideoCandidate>()

            for (candidate in candidates) {
                val format = candidate.group.getFormat(candidate.index)

                if (toQuality(format) == quality) {
                    matches.add(candidate)
                }
            }

            // Two tracks with equal qualities make the request ambiguous, so it throws instead of
            // picking one.
            if (matches.size > 1) {
                throwInvalidState()
            }

            val selected = matches.firstOrNull() ?: return null
            val format = selected.group.getFormat(selected.index)

            validateVideoCodec(format)

            // Ids repeat when formats carry the same id. Requiring exactly one keeps the
            // singleOrNull lookup in applyTrackOverride unambiguous.
            val occurrences = candidates.count { it.id == selected.id }

            if (!selected.supported || occurrences != 1) {
                throwInvalidState()
            }

            checkQualityCaps(quality, caps, videoConstraints)

            return selected
        }

        // Writes the low 32 bits of value as four little-endian bytes, dropping higher bits, as
        // the inverse of load32. For example, 0x80000001 is written as 01 00 00 80.
        fun store32(output: ByteArray, value: Long, offset: Int) {
            var remaining = value
            for (index in 0 until 4) {
                output[offset + index] = (remaining and 0xffL).toInt().toByte()
                remaining = remaining shr 8
            }
        }

        // Keeps at most the first 127 UTF-16 characters; for example, a 128-character value loses
        // its last character.
        fun truncateTo127(value: String): String =
            if (value.length > 127) value.substring(0, 127) else value

        // Sets span over start..end as exclusive-exclusive. It first removes spans of the same
        // class with exactly those bounds and that flag, so repeated calls do not stack identical
        // spans. Same-class spans with other bounds or flags stay.
        fun replaceSpan(
            sb: android.text.SpannableStringBuilder,
            span: kotlin.Any,
            start: kotlin.Int,
            end: kotlin.Int,
        ) {
            for (existingSpan in sb.getSpans(start, end, span::class.java)) {
                if (sb.getSpanStart(existingSpan) == start &&
                    sb.getSpanEnd(existingSpan) == end &&
                    sb.getSpanFlags(existingSpan) == android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                ) {
                    sb.removeSpan(existingSpan)
                }
            }

            sb.setSpan(span, start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Copies the format's video fields into a VideoQuality, lowercasing codecs and using null
        // colour fields when colorInfo is absent. selectTrackForQuality matches on this value, so
        // a requested quality must be built the same way to find its track.
        @JvmStatic
        fun toQuality(format: Format): VideoQuality {
            val colorInfo = format.colorInfo
            return VideoQuality(
                format.sampleMimeType,
                format.codecs?.lowercase(Locale.ROOT),
                format.width,
                format.height,
                format.averageBitrate,
                format.peakBitrate,
                format.bitrate,
                format.frameRate,
                format.roleFlags,
                format.selectionFlags,
                format.language,
                colorInfo?.colorSpace,
                colorInfo?.colorRange,
                colorInfo?.colorTransfer,
                colorInfo?.lumaBitdepth,
                colorInfo?.chromaBitdepth,
                format.rotationDegrees,
                format.pixelWidthHeightRatio,
            )
        }

        // Attaching an exception to itself would make addSuppressed throw
        // IllegalArgumentException, so the same object is skipped.
        fun addSuppressedCompat(e: Throwable, exception: Throwable) {
            if (e !== exception) {
                val sdkVersion: Int? = Build.VERSION.SDK_INT
                if (sdkVersion != null && sdkVersion < 19) {
                    Throwable::class.java.getMethod("addSuppressed", Throwable::class.java).invoke(e, exception)
                } else {
                    e.addSuppressed(exception)
                }
            }
        }

        // Returning Nothing lets callers use it in expression position, as in the elvis branches
        // above.
        @JvmStatic
        fun throwInvalidState(): Nothing {
            throw PlayerException(ErrorKind.UNSUPPORTED_CONFIGURATION, null)
        }

        // Applies only the mirroring part of an EXIF orientation. 2 and 7 flip horizontally and 4
        // and 5 flip vertically about the centre; 1, 3, 6 and 8 return the bitmap untouched, and
        // no rotation is done here. A null bitmap returns null, and an unknown value is logged and
        // returned as is.
        fun flipForExifOrientation(bitmap: Bitmap?, orientation: Int): Bitmap? {
            if (bitmap != null) {
                when (orientation) {
                    1, 3, 6, 8 -> {}
                    2, 4, 5, 7 -> {
                        val width = bitmap.width
                        val height = bitmap.height
                        val matrix = Matrix()
                        when (orientation) {
                            2 -> matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f)
                            7 -> matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f)
                            4 -> matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2.0f)
                            5 -> matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2.0f)
                            else -> return bitmap
                        }
                        // When a new bitmap is made, the input is recycled, so callers must use
                        // only the returned bitmap afterwards.
                        val flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                        // createBitmap may return the input itself, which must not be recycled.
                        if (flipped !== bitmap) {
                            bitmap.recycle()
                        }
                        return flipped
                    }
                    else -> {
                        Log.e("ImageUtils", "Unknown EXIF orientation: $orientation")
                        return bitmap
                    }
                }
            }
            return bitmap
        }

        // Checks width and height against both limit sets, bitrate only against caps, and frame
        // rate only against videoConstraints, and throws UNSUPPORTED_CONFIGURATION on any failure.
        // A null limit always passes. With a limit, the value must be positive and at most the
        // limit: width 1920 under maxWidth 1280 fails, and so does an unknown width of -1.
        @JvmStatic
        fun checkQualityCaps(
            quality: VideoQuality,
            caps: QualityConstraint,
            videoConstraints: VideoConstraints,
        ) {
            // The limit is compared as a double so integer or floating limits both work. With a
            // limit set, NaN, infinite, zero or negative frame rates fail.
            fun isValidFloat(value: Float, limit: Number?): Boolean {
                if (limit == null) {
                    return true
                }

                if (value <= 0f || !value.isFinite()) {
                    return false
                }

                return !(value > limit.toDouble())
            }

            val isValid = isValidLimit(quality.width, caps.maxWidth) &&
                    isValidLimit(quality.width, videoConstraints.maxWidth) &&
                    isValidLimit(quality.height, caps.maxHeight) &&
                    isValidLimit(quality.height, videoConstraints.maxHeight) &&
                    isValidLimit(quality.bitrate, caps.maxBitrate) &&
                    isValidFloat(quality.frameRate, videoConstraints.maxFrameRate)

            if (!isValid) {
                throwInvalidState()
            }
        }

        // Lazily yields the throwable and then each cause in turn until a null cause, so callers
        // can stop at the first match.
        fun causeChain(throwable: Throwable): Sequence<Throwable> = sequence {
            var current: Throwable? = throwable
            while (current != null) {
                yield(current)
                current = current.cause
            }
        }

        // For example, (720, 1080) passes, (0, 1080) fails, and any value passes when limit is
        // null.
        fun isValidLimit(value: Int, limit: Int?): Boolean =
            limit == null || (value > 0 && value <= limit)

        // Lists every track of every video group as a candidate with its group, its index and
        // whether support is FORMAT_HANDLED; other support levels count as unsupported. A missing
        // or blank format id is replaced by "video-<group>-<track>". For example, track 0 of the
        // third group becomes "video-2-0".
        @JvmStatic
        fun getTrackCandidates(tracks: Tracks): kotlin.collections.ArrayList<VideoCandidate> {
            val result = ArrayList<VideoCandidate>()
            var groupIndex = 0

            for (group in tracks.groups) {
                // The counter advances before non-video groups are skipped, so fallback ids use
                // each group's position in the full list.
                val groupIdx = groupIndex++

                if (group.mediaTrackGroup.type != C.TRACK_TYPE_VIDEO) {
                    continue
                }

                for (trackIndex in 0 until group.length) {
                    val id: kotlin.String? = group.getTrackFormat(trackIndex).id

                    result.add(
                        VideoCandidate(
                            if (id == null || id.isBlank()) {
                                "video-$groupIdx-$trackIndex"
                            } else {
                                id
                            },
                            group.mediaTrackGroup,
                            trackIndex,
                            group.getTrackSupport(trackIndex) == C.FORMAT_HANDLED
                        )
                    )
                }
            }

            return result
        }

        // Runs block and returns its result, logging where when the result is false and where is
        // set. A missing class or method is logged and turned into false, while any other
        // exception propagates.
        fun callReflectionGuarded(
            where: kotlin.String?,
            block: () -> kotlin.Boolean,
        ): kotlin.Boolean {
            return try {
                block().also { ok ->
                    if (!ok && where != null) {
                        Log.e("ReflectionGuard", where)
                    }
                }
            } catch (_: ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: ${where.orEmpty()}")
                false
            } catch (_: NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: ${where.orEmpty()}")
                false
            }
        }

        // Names must be non-empty and use only printable ASCII from '!' to '~', so spaces, tabs,
        // control and non-ASCII characters fail. For example, "X Token" fails at index 1.
        fun checkHeaderName(name: String) {
            if (name.isEmpty()) {
                throw IllegalArgumentException("name is empty")
            }

            for (index in name.indices) {
                val ch = name[index]

                if (!(ch in '!'..'~')) {
                    throw IllegalArgumentException(
                        okhttp3.internal.format("Unexpected char %#04x at %d in header name: %s", ch.code, index, name)
                    )
                }
            }
        }

        // Values allow tab and printable ASCII from space to '~'. The message leaves out the value
        // when OkHttp treats the header name as sensitive.
        fun checkHeaderValue(
            value: String,
            name: String,
        ) {
            value.forEachIndexed { index, ch ->
                if (ch != '\t' && !(ch in ' '..'~')) {
                    throw IllegalArgumentException(
                        okhttp3.internal.format("Unexpected char %#04x at %d in %s value", ch.code, index, name) +
                                (if (okhttp3.internal.isSensitiveHeader(name)) "" else ": $value")
                    )
                }
            }
        }

        // Adds in Long so the true sum is exact. For example, 2147483647 + 1 gives 2147483648,
        // which differs from its Int form -2147483648, so ArithmeticException is thrown.
        fun checkedAdd(first: Int, second: Int): Int {
            val sum = first.toLong() + second
            val result = sum.toInt()
            if (sum != result.toLong()) {
                throw ArithmeticException("overflow: checkedAdd($first, $second)")
            }
            return result
        }

        // Accepts only 0 to 255: the arithmetic shift gives -1 for negatives and non-zero for 256
        // or more. For example, 200 is kept as byte -56, with the same bit pattern.
        fun checkedToByte(value: Long): Byte {
            Preconditions.checkArgument(value shr 8 == 0L, "out of range: %s", value)

            return value.toInt().toByte()
        }

        // Closes closeable after a block. When the block failed, a close failure is attached to
        // that cause as suppressed and not thrown, so the original failure stays primary. Without
        // a cause, close exceptions propagate.
        fun closeFinally(closeable: AutoCloseable?, cause: Throwable?) {
            if (closeable != null) {
                if (cause != null) {
                    try {
                        closeable.close()
                    } catch (closeException: Throwable) {
                        addSuppressedCompat(cause, closeException)
                    }
                    return
                }
                closeable.close()
            }
        }

        // Poly1305 one-time authenticator, computed on 26-bit limbs.
        fun poly1305Mac(key: ByteArray, data: ByteArray): ByteArray {
            // The first 16 key bytes form the multiplier r and the last 16 form the pad s added at
            // the end.
            if (key.size != 32) {
                throw IllegalArgumentException("The key length in bytes must be 32.")
            }
            // r is clamped by the masks and split into five 26-bit limbs. The loads start at byte
            // offsets 0, 3, 6, 9 and 12 and shift by 0, 2, 4, 6 and 8 bits, giving bit positions
            // 0, 26, 52, 78 and 104.
            val r0 = load32(0, key) and 0x3ffffffL
            val r1 = (load32(3, key) shr 2) and 0x3ffff03L
            val r2 = (load32(6, key) shr 4) and 0x3ffc0ffL
            val r3 = (load32(9, key) shr 6) and 0x3f03fffL
            val r4 = (load32(12, key) shr 8) and 0xfffffL
            // Because 2^130 is congruent to 5 modulo 2^130 - 5, products that pass 2^130 fold back
            // into low limbs multiplied by 5; these are the premultiplied factors.
            val s1 = r1 * 5L
            val s2 = r2 * 5L
            val s3 = r3 * 5L
            val s4 = r4 * 5L
            // Holds up to 16 message bytes plus the 1 byte appended after them; a short final
            // block is zero-filled after that byte.
            val block = ByteArray(17)
            var acc0 = 0L
            var acc1 = 0L
            var acc2 = 0L
            var acc3 = 0L
            var acc4 = 0L
            var offset = 0
            while (offset < data.size) {
                val length = Math.min(16, data.size - offset)
                System.arraycopy(data, offset, block, 0, length)
                // The appended 1 sets bit 8 × length of the block value. For example, a final
                // 3-byte block gets bit 24 set.
                block[length] = 1
                if (length != 16) {
                    Arrays.fill(block, length + 1, 17, 0.toByte())
                }
                val in0 = acc0 + (load32(0, block) and 0x3ffffffL)
                val in1 = acc1 + ((load32(3, block) shr 2) and 0x3ffffffL)
                val in2 = acc2 + ((load32(6, block) shr 4) and 0x3ffffffL)
                val in3 = acc3 + ((load32(9, block) shr 6) and 0x3ffffffL)
                // block[16] shifted by 24 places bit 128 in limb 4, which starts at bit 104; full
                // blocks always have it set.
                val in4 = acc4 + (((load32(12, block) shr 8) and 0x3ffffffL) or (block[16].toInt() shl 24).toLong())
                // Each limb of acc × r is a sum of five products of roughly 27-bit and 29-bit
                // factors, staying far below 2^63. Each carry moves the excess above 26 bits into
                // the next limb.
                val prod0 = in4 * s1 + (in3 * s2 + (in2 * s3 + (in1 * s4 + in0 * r0)))
                val prod1 = in4 * s2 + (in3 * s3 + (in2 * s4 + (in1 * r0 + in0 * r1))) + (prod0 shr 26)
                val prod2 = in4 * s3 + (in3 * s4 + (in2 * r0 + (in1 * r1 + in0 * r2))) + (prod1 shr 26)
                val prod3 = in4 * s4 + (in3 * r0 + (in2 * r1 + (in1 * r2 + in0 * r3))) + (prod2 shr 26)
                val prod4 = in4 * r0 + (in3 * r1 + (in2 * r2 + (in1 * r3 + in0 * r4))) + (prod3 shr 26)
                acc4 = prod4 and 0x3ffffffL
                // The carry out of the top limb is worth 2^130, so it re-enters limb 0 multiplied
                // by 5.
                val carry = (prod4 shr 26) * 5L + (prod0 and 0x3ffffffL)
                // The offset advances by 16 even after a short block, which ends the loop. Empty
                // data skips the loop, so the tag is just s.
                offset += 16
                acc2 = prod2 and 0x3ffffffL
                acc3 = prod3 and 0x3ffffffL
                acc0 = carry and 0x3ffffffL
                acc1 = (prod1 and 0x3ffffffL) + (carry shr 26)
            }
            // Final carry pass that brings every limb below 2^26 before the reduction.
            val carry2 = acc2 + (acc1 shr 26)
            val fin2 = carry2 and 0x3ffffffL
            val carry3 = acc3 + (carry2 shr 26)
            val fin3 = carry3 and 0x3ffffffL
            val carry4 = acc4 + (carry3 shr 26)
            val fin4 = carry4 and 0x3ffffffL
            val carry0 = (carry4 shr 26) * 5L + acc0
            val fin0 = carry0 and 0x3ffffffL
            val fin1 = (acc1 and 0x3ffffffL) + (carry0 shr 26)
            // Computes h + 5 - 2^130. The sign of the top limb then selects between h and h -
            // (2^130 - 5) through an all-ones or all-zero mask instead of a branch.
            val sub0 = fin0 + 5L
            val sub1 = fin1 + (sub0 shr 26)
            val sub2 = fin2 + (sub1 shr 26)
            val sub3 = fin3 + (sub2 shr 26)
            val sub4 = fin4 + (sub3 shr 26) - 67108864L
            val mask = sub4 shr 63
            val notMask = mask.inv()
            val out1 = (fin1 and mask) or (sub1 and 0x3ffffffL and notMask)
            val out2 = (fin2 and mask) or (sub2 and 0x3ffffffL and notMask)
            val out3 = (fin3 and mask) or (sub3 and 0x3ffffffL and notMask)
            // Repacks the 130-bit value into four 32-bit words while adding s. Each word carries
            // into the next, and anything above 128 bits is dropped.
            val word0 = load32(16, key) +
                    (((fin0 and mask) or (sub0 and 0x3ffffffL and notMask) or (out1 shl 26)) and 0xffffffffL)
            val word1 = load32(20, key) + (((out1 shr 6) or (out2 shl 20)) and 0xffffffffL) + (word0 shr 32)
            val word2 = load32(24, key) + (((out2 shr 12) or (out3 shl 14)) and 0xffffffffL) + (word1 shr 32)
            val word3 = (load32(28, key) +
                    (((out3 shr 18) or (((fin4 and mask) or (sub4 and notMask)) shl 8)) and 0xffffffffL) +
                    (word2 shr 32)) and 0xffffffffL
            val mac = ByteArray(16)
            // The tag is the 16 bytes of the four words in little-endian order.
            store32(mac, word0 and 0xffffffffL, 0)
            store32(mac, word1 and 0xffffffffL, 4)
            store32(mac, word2 and 0xffffffffL, 8)
            store32(mac, word3, 12)
            return mac
        }

        // Decodes a sequence of AMF0 values until the input is used up; empty input gives an empty
        // list. Numbers come back as Double, strings as String, objects and ECMA arrays as
        // LinkedHashMap, strict arrays as ArrayList, and null or undefined as null. The limits are
        // 65536 input bytes, 256 values in total and 16384 bytes per string. Unexpected exceptions
        // become fail(), while PlayerIOException passes through.
        @JvmStatic
        fun decodeAmf(bytes: ByteArray): List<Serializable?> {
            if (bytes.size > 65536) {
                limitExceeded()
            }
            val stream = ByteArrayInputStream(bytes)
            var valueCount = 0

            // Nesting deeper than 8 levels or more than 256 values in total is rejected.
            fun readValue(depth: Int): Serializable? {
                // valueCount is incremented before the comparison and counts nested values too, so
                // the 257th value and depth 9 are rejected.
                if (depth > 8 || ++valueCount > 256) {
                    limitExceeded()
                }
                when (readUInt8(stream)) {
                    0 -> {
                        // Two big-endian 32-bit reads form the double's bits. The check rejects
                        // NaN and both infinities, since neither satisfies abs ≤ MAX_VALUE.
                        val high = readUInt32(stream) shl 32
                        val number = Double.fromBits(readUInt32(stream) or high)
                        if (!(Math.abs(number) <= Double.MAX_VALUE)) {
                            fail()
                        }
                        return number
                    }
                    1 -> return when (readUInt8(stream)) {
                        0 -> false
                        1 -> true
                        else -> fail()
                    }
                    // Kotlin evaluates the left operand first, so the high length byte is read
                    // before the low one.
                    2 -> return readUtf8(stream, (readUInt8(stream) shl 8) or readUInt8(stream))
                    3, 8 -> {
                        // An ECMA array carries an element count before its properties
                        if (bytes[bytes.size - stream.available() - 1].toInt() == 8 && readUInt32(stream) > 256L) {
                            limitExceeded()
                        }
                        val map = LinkedHashMap<String, Serializable?>()
                        while (true) {
                            val key = readUtf8(stream, (readUInt8(stream) shl 8) or readUInt8(stream))
                            // An empty key followed by marker 9 ends the object. Otherwise the
                            // stream is rewound by that one byte, and the empty key is read as an
                            // ordinary property.
                            if (key.isEmpty()) {
                                stream.mark(1)
                                if (readUInt8(stream) == 9) {
                                    return map
                                }
                                stream.reset()
                            }
                            // A repeated key fails instead of overwriting, and the empty key may
                            // appear at most once.
                            if (map.containsKey(key)) {
                                fail()
                            }
                            map[key] = readValue(depth + 1)
                        }
                    }
                    5, 6 -> return null
                    10 -> {
                        // The count is checked before the list is allocated, so a huge declared
                        // count cannot force a large allocation.
                        val count = readUInt32(stream)
                        if (count > 256L) {
                            limitExceeded()
                        }
                        val size = count.toInt()
                        val list = ArrayList<Serializable?>(size)
                        for (index in 0 until size) {
                            list.add(readValue(depth + 1))
                        }
                        return list
                    }
                    12 -> {
                        // The long string has a 32-bit length, capped at 16384 bytes like short
                        // strings.
                        val length = readUInt32(stream)
                        if (length > 16384L) {
                            limitExceeded()
                        }
                        return readUtf8(stream, length.toInt())
                    }
                    else -> fail()
                }
            }

            return try {
                buildList {
                    while (stream.available() > 0) {
                        add(readValue(0))
                    }
                }
            } catch (e: PlayerIOException) {
                throw e
            } catch (e: Exception) {
                fail()
            }
        }

        // Reads length bytes as strict UTF-8 and rejects malformed input. Lengths above 16384 hit
        // limitExceeded first; negative lengths or lengths beyond the remaining bytes then hit
        // fail before anything is allocated.
        fun readUtf8(stream: ByteArrayInputStream, length: Int): String {
            if (length > 16384) {
                limitExceeded()
            }
            if (length < 0 || length > stream.available()) {
                fail()
            }
            return try {
                val decoder = Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                val buffer = ByteArray(length)
                readFully(stream, buffer, 0, length)
                decoder.decode(ByteBuffer.wrap(buffer)).toString()
            } catch (e: Exception) {
                fail()
            }
        }

        // Structural equality. Primitive arrays compare by content, object arrays, lists and maps
        // recursively, and doubles and floats treat 0.0 as equal to -0.0 and NaN as equal to NaN.
        // For example, listOf(0.0) equals listOf(-0.0). A list never equals an array, and an
        // IntArray never equals an Array<Int>.
        fun deepEquals(left: Any?, right: Any?): Boolean {
            return when {
                left === right -> true

                left == null || right == null -> false

                left is ByteArray && right is ByteArray ->
                    left.contentEquals(right)

                left is IntArray && right is IntArray ->
                    left.contentEquals(right)

                left is LongArray && right is LongArray ->
                    left.contentEquals(right)

                left is DoubleArray && right is DoubleArray ->
                    left.size == right.size &&
                            left.indices.all { i ->
                                isSameDouble(left[i], right[i])
                            }

                left is FloatArray && right is FloatArray ->
                    left.size == right.size &&
                            left.indices.all { i ->
                                isSameFloat(left[i], right[i])
                            }

                left is Array<*> && right is Array<*> ->
                    left.size == right.size &&
                            left.indices.all { i ->
                                deepEquals(left[i], right[i])
                            }

                left is kotlin.collections.List<*> && right is kotlin.collections.List<*> ->
                    left.size == right.size &&
                            left.indices.all { i ->
                                deepEquals(left[i], right[i])
                            }

                // For each left entry, the right entry is found by a linear search with deepEquals
                // on the keys, so the cost grows with the square of the map size.
                left is kotlin.collections.Map<*, *> && right is kotlin.collections.Map<*, *> ->
                    left.size == right.size &&
                            left.entries.all { (k, v) ->
                                val match = right.entries.firstOrNull { deepEquals(k, it.key) }
                                match != null && deepEquals(v, match.value)
                            }

                left is Double && right is Double ->
                    isSameDouble(left, right)

                left is Float && right is Float ->
                    isSameFloat(left, right)

                else -> left == right
            }
        }

        // Hash matching deepEquals. Signed zeros hash alike, NaN hashes through the canonical bits
        // that doubleToLongBits gives, and map entries are summed so iteration order does not
        // matter.
        fun deepHashCode(value: kotlin.Any?): kotlin.Int {
            fun Double.stableBits() = java.lang.Double.doubleToLongBits(
                if (this == 0.0) 0.0 else this
            ).let { bits -> (bits xor (bits ushr 32)).toInt() }

            fun Float.stableBits() = java.lang.Float.floatToIntBits(
                if (this == 0.0f) 0.0f else this
            )

            return when (value) {
                null -> 0

                is kotlin.ByteArray -> value.contentHashCode()

                is kotlin.IntArray -> value.contentHashCode()

                is kotlin.LongArray -> value.contentHashCode()

                is kotlin.DoubleArray -> value.fold(1) { acc, element ->
                    31 * acc + element.stableBits()
                }

                is kotlin.FloatArray -> value.fold(1) { acc, element ->
                    31 * acc + element.stableBits()
                }

                is kotlin.Array<*> -> value.fold(1) { acc, element ->
                    31 * acc + deepHashCode(element)
                }

                is kotlin.collections.List<*> -> value.fold(1) { acc, element ->
                    31 * acc + deepHashCode(element)
                }

                is kotlin.collections.Map<*, *> -> value.entries.fold(0) { acc, entry ->
                    acc + (31 * deepHashCode(entry.key) xor deepHashCode(entry.value))
                }

                is kotlin.Double -> value.stableBits()

                is kotlin.Float -> value.stableBits()

                else -> value.hashCode()
            }
        }

        // Returns p divided by q rounded toward positive infinity; q = 0 throws
        // ArithmeticException. For example, (7, 2) gives 3 plus 1 = 4, and (-7, 2) stays at -3.
        fun ceilingDivide(
            p: kotlin.Int,
            q: kotlin.Int,
        ): kotlin.Int {
            val mode = RoundingMode.CEILING

            if (q == 0) {
                throw ArithmeticException("/ by zero")
            }

            // Integer division truncates toward zero, so only a positive exact quotient with a
            // remainder needs a step up.
            var div = p / q
            val rem = p - q * div

            if (rem != 0) {
                // The sign bit of p xor q gives -1 for a negative quotient and 1 otherwise.
                val signum = 1 or ((p xor q) shr 31)

                val increment = when (mode) {
                    RoundingMode.UNNECESSARY -> {
                        IntMath.divide(p, q, RoundingMode.UNNECESSARY)
                        false
                    }
                    RoundingMode.DOWN -> false
                    RoundingMode.FLOOR -> signum < 0
                    RoundingMode.UP -> true
                    RoundingMode.CEILING -> signum > 0
                    RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                        val absRem = Math.abs(rem)
                        val cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem)
                        if (cmpRemToHalfDivisor == 0) false else cmpRemToHalfDivisor > 0
                    }
                }

                if (increment) {
                    div += signum
                }
            }

            return div
        }

        // Compares the exact Java class with no subtype check. Int::class maps to the primitive
        // int, so a method returning Integer does not match it.
        fun hasReturnType(method: Method, type: KClass<*>): kotlin.Boolean =
            method.returnType == type.java

        // Unlike plain equality, (-0.0, 0.0) and (NaN, NaN) both give true.
        fun isSameDouble(left: Double, right: Double): Boolean =
            (if (left == 0.0) 0.0 else left) == (if (right != 0.0) right else 0.0) ||
                    left.isNaN() && right.isNaN()

        // Writes one AMF0 value in the layout decodeAmf reads. Null becomes 5. A string becomes 2
        // plus a 16-bit big-endian length and UTF-8 bytes. Any Number becomes 0 plus an 8-byte
        // double, and a Boolean becomes 1 plus 0 or 1. A map becomes 3 plus properties and an end
        // marker. Lists and other types go to fail().
        @JvmStatic
        fun writeAmfValue(stream: DataOutputStream, value: Any?) {
            when (value) {
                null -> stream.writeByte(5)
                is String -> {
                    stream.writeByte(2)
                    val bytes = value.toByteArray(Charsets.UTF_8)
                    // The 16384-byte cap keeps the length within the unsigned 16-bit field.
                    if (bytes.size > 16384) {
                        limitExceeded()
                    }
                    stream.writeShort(bytes.size)
                    stream.write(bytes)
                }
                is Number -> {
                    stream.writeByte(0)
                    stream.writeDouble(value.toDouble())
                }
                is Boolean -> {
                    stream.writeByte(1)
                    stream.writeByte(if (value) 1 else 0)
                }
                is Map<*, *> -> {
                    stream.writeByte(3)
                    for ((key, item) in value) {
                        // Keys are cast to String, so a map with any other key type throws
                        // ClassCastException. Keys carry no type marker, matching the property
                        // layout that decodeAmf reads.
                        val keyBytes = (key as String).toByteArray(Charsets.UTF_8)
                        if (keyBytes.size > 16384) {
                            limitExceeded()
                        }
                        stream.writeShort(keyBytes.size)
                        stream.write(keyBytes)
                        writeAmfValue(stream, item)
                    }
                    // Empty key followed by the object-end marker
                    stream.writeShort(0)
                    stream.writeByte(9)
                }
                else -> fail()
            }
        }

        // Escapes bytes as a C-style literal body. Quotes, backslash and the named control
        // characters get letter escapes, and printable ASCII passes through. Every other byte
        // becomes a three-digit octal escape: 0x00 gives \000 and 0xE9 gives \351.
        fun escapeBytes(input: ByteString): String {
            val builder = StringBuilder(input.size())
            for (index in 0 until input.size()) {
                val b = input.byteAt(index)
                when (b.toInt()) {
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    else -> {
                        // Bytes are signed, so every byte from 0x80 upward is negative, fails this
                        // test and goes to the octal branch.
                        if (b >= 32 && b <= 126) {
                            builder.append(b.toInt().toChar())
                        } else {
                            // Octal escape
                            builder.append('\\')
                            // The masks keep only 2, 3 and 3 bits of the sign-extended value, so
                            // byte 0xFF still gives \377.
                            builder.append((((b.toInt() ushr 6) and 3) + 48).toChar())
                            builder.append((((b.toInt() ushr 3) and 7) + 48).toChar())
                            builder.append(((b.toInt() and 7) + 48).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }

        fun isSameFloat(left: Float, right: Float): Boolean =
            (if (left == 0.0f) 0.0f else left) == (if (right != 0.0f) right else 0.0f) ||
                    left.isNaN() && right.isNaN()

        // Rebuilds a PlaybackFailedMessage from a list with five fields in fixed order. A wrong
        // element type throws ClassCastException, a shorter list throws IndexOutOfBoundsException,
        // and extra elements are ignored.
        fun fromPigeonList(list: List<Any?>): PlaybackFailedMessage {
            val sessionId = list[0] as String
            val revision = list[1] as Long
            val sequence = list[2] as Long
            val occurredAtMs = list[3] as Long
            val failure = list[4] as FailureMessage
            return PlaybackFailedMessage(sessionId, revision, sequence, occurredAtMs, failure)
        }
    }
}
