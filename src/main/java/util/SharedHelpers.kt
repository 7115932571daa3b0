package util

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.media.AudioDescriptor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import androidx.core.app.ActivityCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.common.util.Log as Media3Log
import androidx.media3.common.util.ParsableBitArray
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import com.google.common.collect.ImmutableList
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.TlsVersion
import okhttp3.internal.http.StatusLine
import okio.Buffer
import okio.ByteString
import io.flutter.util.ViewUtils.ViewVisitor
import io.flutter.embedding.engine.FlutterEngine
import app.android.protocol.AndroidProtectedSurfaceMessage
import app.android.protocol.PlaybackMetrics
import com.google.common.base.Strings
import com.google.common.math.IntMath
import io.flutter.util.ViewUtils
import io.flutter.util.ViewUtils.DisplayUpdater
import app.playback.AudioCandidate
import app.playback.PlayerException
import app.playback.BufferProfile
import app.playback.BufferRequest
import app.playback.DeviceTier
import app.playback.SessionInfo
import app.playback.SourceType
import app.playback.ErrorKind
import app.playback.OutputToken
import app.playback.VideoSurface
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.net.ProtocolException
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.Certificate
import java.util.Collections
import java.util.Comparator
import java.util.Locale
import java.util.TreeSet
import java.util.UUID
import java.util.regex.Pattern
import javax.crypto.KeyGenerator
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.experimental.or
import kotlin.experimental.xor

/**
 * Subclasses implement the abstract members; none of the companion helpers below reads or needs an
 * instance of this class.
 */
abstract class SharedHelpers {
	abstract fun resolveList(method: String, arguments: List<Any?>): List<Any?>
	abstract fun parseActivityResult(resultData: Intent, code: Int): Any?
	abstract fun createSubHelper(purpose: String, rationale: (Any?) -> Any?): SharedHelpers
	abstract fun createDefault(): Any
	abstract fun setEnabledState(isGranted: Boolean)

	/**
	 * The default does nothing, so subclasses override it only when they need to react to a change
	 * in isGranted.
	 */
	open fun onStateChanged(isGranted: Boolean) {}

	companion object {
		/**
		 * Wraps o in a fixed-size list of exactly one element; o may be null, and the list rejects
		 * add and remove.
		 */
		@JvmStatic
		fun singletonListOf(o: Any?): List<Any?> {
			return Collections.singletonList(o)
		}

		/**
		 * Compares byte by byte from index 0. A null prefix or one longer than bytes gives false,
		 * while an empty prefix gives true because all() over no indices is true. Example: bytes
		 * [7, 8, 9] with prefix [7, 8] gives true; prefix [7, 9] gives false at index 1.
		 */
		@JvmStatic
		fun startsWithBytes(bytes: ByteArray, prefix: ByteArray?): Boolean {
			if (prefix == null || bytes.size < prefix.size) return false
			return prefix.indices.all { idx -> bytes[idx] == prefix[idx] }
		}

		/**
		 * Creates and stores a key under keyAlias in the Android Keystore; nothing is returned, so
		 * callers load it again by alias. The key is 256-bit AES, limited to GCM with no padding,
		 * and usable both to encrypt and to decrypt. Failures in the spec, algorithm or provider
		 * surface as the declared exceptions.
		 */
		@JvmStatic
		@Throws(
			InvalidAlgorithmParameterException::class,
			NoSuchAlgorithmException::class,
			NoSuchProviderException::class
		)
		fun createAesKey(keyAlias: String) {
			val keyGenParameterSpec = KeyGenParameterSpec.Builder(
				keyAlias,
				KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
			)
				.setKeySize(256)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
				.build()

			KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
				.apply {
					init(keyGenParameterSpec)
					generateKey()
				}
		}

		/**
		 * Expects at least 26 entries that alternate a non-null Boolean at even indices with a
		 * nullable Long at odd ones, passed positionally to PlaybackMetrics. A shorter list throws
		 * IndexOutOfBoundsException, and a wrong type, or null where a Boolean is expected, fails
		 * the cast. Entries past index 25 are ignored.
		 */
		@JvmStatic
		fun parsePlaybackMetrics(parts: List<Any?>): PlaybackMetrics {
			return PlaybackMetrics(
				parts[0] as Boolean,
				parts[1] as Long?,
				parts[2] as Boolean,
				parts[3] as Long?,
				parts[4] as Boolean,
				parts[5] as Long?,
				parts[6] as Boolean,
				parts[7] as Long?,
				parts[8] as Boolean,
				parts[9] as Long?,
				parts[10] as Boolean,
				parts[11] as Long?,
				parts[12] as Boolean,
				parts[13] as Long?,
				parts[14] as Boolean,
				parts[15] as Long?,
				parts[16] as Boolean,
				parts[17] as Long?,
				parts[18] as Boolean,
				parts[19] as Long?,
				parts[20] as Boolean,
				parts[21] as Long?,
				parts[22] as Boolean,
				parts[23] as Long?,
				parts[24] as Boolean,
				parts[25] as Long?
			)
		}

		/**
		 * Steps run strictly in order: wait for readiness, release the old surface, attach the
		 * handle's surface with its output token, then drop and release whatever pendingSurfaces
		 * held for that surface.
		 */
		@JvmStatic
		suspend fun replaceSurfaceAndAwait(
			surfaceHandle: VideoSurface,
			awaitSurfaceReady: suspend () -> Boolean,
			releaseOldSurface: suspend () -> Unit,
			setSurface: suspend (Surface, OutputToken?) -> Unit
		) {
			// A false readiness result returns before anything is released or attached, leaving
			// the current surface in place.
			if (!awaitSurfaceReady()) {
				return
			}
			releaseOldSurface()
			val surface = surfaceHandle.getSurface()
			setSurface(surface, surfaceHandle.getOutput())
			// The surface that the new one replaces is released once it is attached
			val oldSurface = surfaceHandle.pendingSurfaces.remove(surface)
			if (oldSurface != null) {
				oldSurface.release()
			}
		}

		@JvmStatic
		fun findById(id: String, items: kotlin.collections.List<AudioCandidate>): AudioCandidate {
			val filtered = items.filter { it.id == id }
			// singleOrNull gives null both when no candidate matches and when two or more share
			// the id, so duplicates raise NOT_FOUND as well.
			val match = filtered.singleOrNull()
				?: throw PlayerException(ErrorKind.NOT_FOUND, null)
			match.bestIndex()
			return match
		}

		/**
		 * Sends the window's pixel width and height and the context's density to metricsSink. A
		 * context that does not unwrap to an Activity returns without sending anything.
		 */
		@JvmStatic
		fun updateWindowInsets(context: Context, metricsSink: ViewUtils.DisplayUpdater?) {
			val displayContext = unwrapActivity(context) ?: return
			val sdkVersion = Build.VERSION.SDK_INT
			// API 30 and above read the maximumWindowMetrics bounds; older releases use the
			// display's real size as a rectangle anchored at 0,0. Example: a real size of 1080 by
			// 2400 gives Rect(0, 0, 1080, 2400).
			val windowRect: Rect = if (sdkVersion >= 30) {
				displayContext.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics.bounds
			} else {
				val size = Point()
				val windowManager = displayContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
				windowManager.defaultDisplay.getRealSize(size)
				Rect(0, 0, size.x, size.y)
			}

			// Computed for its side effects; the values are not used further
			val insets: WindowInsetsCompat = if (sdkVersion >= 30) {
				if (sdkVersion >= 30) {
					WindowInsetsCompat.toWindowInsetsCompat(displayContext.getSystemService(WindowManager::class.java)!!.currentWindowMetrics.windowInsets)
				} else {
					throw Exception("Incompatible SDK version")
				}
			} else {
				(if (sdkVersion >= 36) WindowInsetsCompat.Builder()
				else if (sdkVersion >= 35) WindowInsetsCompat.Builder()
				else if (sdkVersion >= 34) WindowInsetsCompat.Builder()
				else if (sdkVersion >= 31) WindowInsetsCompat.Builder()
				else if (sdkVersion >= 30) WindowInsetsCompat.Builder()
				else if (sdkVersion >= 29) WindowInsetsCompat.Builder()
				else WindowInsetsCompat.Builder()).build()
			}

			val left = windowRect.left
			val top = windowRect.top
			val right = windowRect.right
			val bottom = windowRect.bottom
			// Inverted bounds fail here with IllegalArgumentException before anything is sent.
			require(left <= right) { "Left must be less than or equal to right, left: $left, right: $right" }
			require(top <= bottom) { "top must be less than or equal to bottom, top: $top, bottom: $bottom" }

			// Width and height are right minus left and bottom minus top; for Rect(0, 0, 1080,
			// 2400) they are 1080f and 2400f.
			val width = Rect(left, top, right, bottom).width().toFloat()
			val height = Rect(left, top, right, bottom).height().toFloat()
			// Density comes from the passed context's resources, not from the unwrapped activity.
			val density = context.resources.displayMetrics.density

			// metricsSink must be a DisplayUpdater; null fails this cast.
			val target = metricsSink as DisplayUpdater
			target.updateDisplayMetrics(width, height, density)
		}

		/**
		 * Only shouldRequest equal to -1 consults getPermissionStatus, which gives 0 or 4; every
		 * other value returns 1 without reading any state.
		 */
		@JvmStatic
		fun getPermissionStatusFor(activity: Activity?, permission: String, shouldRequest: Int): Int {
			return if (shouldRequest == -1) {
				getPermissionStatus(activity, permission)
			} else {
				1
			}
		}

		/**
		 * Passes through nullToEmptyLimited first, so null becomes an empty string and more than
		 * 1024 characters throws RESOURCE_EXHAUSTED. Locale.ROOT keeps the lowercasing identical
		 * whatever the device locale is.
		 */
		@JvmStatic
		fun toLowerRoot(value: String?): String {
			return nullToEmptyLimited(value).lowercase(Locale.ROOT)
		}

		/**
		 * Checks in the fixed priority 4, 2, 0, 3 and returns the first value present; an empty
		 * set, or one holding none of these, gives 1. Example: {3, 0} gives 0 because 0 is checked
		 * before 3.
		 */
		@JvmStatic
		fun pickPreferredValue(values: HashSet<Int>): Int {
			return when {
				values.contains(4) -> 4
				values.contains(2) -> 2
				values.contains(0) -> 0
				values.contains(3) -> 3
				else -> 1
			}
		}

		/**
		 * Keeps only groups whose media type is audio, and for each records the track indices
		 * whose support is FORMAT_HANDLED. Example: a three-track group supporting tracks 0 and 2
		 * becomes the pair (group, [0, 2]). The pairs go to buildFormatList, which applies its
		 * size limits and builds the ids.
		 */
		@JvmStatic
		fun buildTrackGroups(rawGroups: Tracks, isDash: Boolean): List<AudioCandidate> {
			val audioGroups = rawGroups.groups.mapNotNull { group ->
				group.takeIf { it.mediaTrackGroup.type == C.TRACK_TYPE_AUDIO }
			}
			return buildFormatList(
				audioGroups.map { trackGroup ->
					Pair(
						trackGroup.mediaTrackGroup,
						(0 until trackGroup.length)
							.filter { index -> trackGroup.getTrackSupport(index) == C.FORMAT_HANDLED }
					)
				},
				isDash
			)
		}

		/**
		 * Null maps to an empty string. The bound is inclusive: 1024 characters pass and 1025
		 * throw RESOURCE_EXHAUSTED.
		 */
		@JvmStatic
		fun nullToEmptyLimited(value: String?): String {
			val sanitized = value ?: ""
			if (sanitized.length > 1024) {
				throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null)
			}

			return sanitized
		}

		/**
		 * Example: prefix "count" with value 3 gives "count value: 3".
		 */
		@JvmStatic
		fun labelWithValue(prefix: String, value: Any): String {
			return "$prefix value: $value"
		}

		/**
		 * Checks only manifest declarations through hasPermission, not whether the user granted
		 * anything. On S and above the preferred name wins when declared; otherwise fine location
		 * is chosen, and below Q coarse location is a further fallback. A null result means none
		 * of the candidates is declared.
		 */
		@JvmStatic
		fun resolveLocationPermission(context: Context, preferred: String): String? {
			// The local wrapper takes one argument, so the three-argument call inside resolves to
			// the companion hasPermission with no cache list.
			fun hasPermission(name: String): Boolean =
				hasPermission(context, name, null)

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && hasPermission(preferred)) {
				return preferred
			}

			return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
					Manifest.permission.ACCESS_FINE_LOCATION
				} else {
					null
				}
			} else {
				if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
					Manifest.permission.ACCESS_FINE_LOCATION
				} else if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
					Manifest.permission.ACCESS_COARSE_LOCATION
				} else {
					null
				}
			}
		}

		// Caps the requested buffer settings by the limits of the device tier and source
		@JvmStatic
		fun resolveBufferProfile(deviceTier: DeviceTier, sourceType: SourceType, request: BufferRequest): BufferProfile {
			val mode = request.mode
			// The CONSTRAINED tier takes fixed limits chosen by the sourceType ordinal, and an
			// ordinal above 3 throws. Other tiers start from defaultBufferSpec and only cap its
			// target bytes, at 67108864 for STANDARD and 100663296 otherwise.
			val limits: BufferProfile = if (deviceTier == DeviceTier.CONSTRAINED) {
				when (sourceType.ordinal) {
					0 -> BufferProfile(2000, 10000, 16777216)
					1 -> BufferProfile(4000, 15000, 25165824)
					2 -> BufferProfile(6000, 12000, 20971520)
					3 -> BufferProfile(2000, 5000, 12582912)
					else -> throw NoWhenBranchMatchedException()
				}
			} else {
				val preset = defaultBufferSpec(deviceTier, mode)
				val maxBytes = if (deviceTier == DeviceTier.STANDARD) 67108864 else 100663296
				BufferProfile.withTargetBufferBytes(preset, minOf(preset.targetBufferBytes, maxBytes))
			}

			// The base supplies defaults for unset request fields: the tier limits themselves only
			// for CONSTRAINED in "automatic" mode, otherwise defaultBufferSpec, which treats
			// "automatic" like any unrecognised mode.
			val base = if (deviceTier == DeviceTier.CONSTRAINED && mode == "automatic") {
				limits
			} else {
				defaultBufferSpec(deviceTier, mode)
			}

			// Worked example: CONSTRAINED, ordinal 0, mode "automatic", request maxBufferMs 30000
			// with other fields null. Limits and base are (2000, 10000, 16777216); maxBufferMs is
			// min(30000, 10000) = 10000; minBufferMs stays 2000; target bytes are 16777216. The
			// result is (2000, 10000, 16777216).
			var maxBufferMs = minOf(request.maxBufferMs ?: base.maxBufferMs, limits.maxBufferMs)
			if (maxBufferMs < 0) {
				maxBufferMs = 0
			}
			var minBufferMs = base.minBufferMs
			val requestedMinBufferMs = request.minBufferMs
			// An explicit minBufferMs skips the tier cap but is still clamped below at 0 and above
			// at maxBufferMs on the next lines, so min never exceeds max.
			if (requestedMinBufferMs != null) {
				minBufferMs = requestedMinBufferMs
			} else if (deviceTier == DeviceTier.CONSTRAINED) {
				minBufferMs = minOf(minBufferMs, limits.minBufferMs)
			}
			val clampedMinBufferMs = minOf(minBufferMs, maxBufferMs).coerceAtLeast(0)
			// A requested byte size cannot exceed the limit, and the result is at least 1 even
			// when zero or a negative value is requested.
			val targetBufferBytes = minOf(request.maxBufferBytes ?: base.targetBufferBytes, limits.targetBufferBytes)
				.coerceAtLeast(1)
			return BufferProfile(clampedMinBufferMs, maxBufferMs, targetBufferBytes)
		}

		/**
		 * Returns (minBufferMs, maxBufferMs, targetBufferBytes) for the mode string; only "stable"
		 * depends on the tier. Any other string, "automatic" included, gets (5000, 20000,
		 * 50331648). Example: "stable" on STANDARD gives (15000, 50000, 67108864).
		 */
		@JvmStatic
		fun defaultBufferSpec(deviceTier: DeviceTier, mode: String): BufferProfile {
			return when (mode) {
				"lowLatency" -> BufferProfile(
					1000,
					5000,
					25165824
				)

				"stable" -> BufferProfile(
					15000,
					50000,
					if (deviceTier == DeviceTier.STANDARD) 67108864 else 100663296
				)

				else -> BufferProfile(
					5000,
					20000,
					50331648
				)
			}
		}

		/**
		 * Copies the content behind uri into the app cache and returns the new file's path. The
		 * input stream, the cursor and the output stream are each closed by use blocks, on failure
		 * as well.
		 */
		@JvmStatic
		@Throws(IOException::class)
		fun copyUriToCache(context: Context, uri: Uri): String {
			val inputStream = context.contentResolver.openInputStream(uri)
				?: throw IOException("The content provider returned no stream for the file.")

			return inputStream.use {
				// nameUUIDFromBytes is name-based, so the same URI string always maps to the same
				// subdirectory and repeated copies of one URI write into it. The result of mkdir
				// is not checked, so an existing directory is simply reused.
				val uuid = UUID.nameUUIDFromBytes(uri.toString().toByteArray()).toString()
				val outputDir = File(context.cacheDir, uuid).apply {
					mkdir()
					deleteOnExit()
				}

				val cursor = context.contentResolver.query(
					uri,
					arrayOf(OpenableColumns.DISPLAY_NAME),
					null,
					null,
					null
				)

				// DISPLAY_NAME is passed through sanitizeFileName; a null cursor, no row or no
				// column gives a null name.
				val fileName = cursor.use {
					if (it != null && it.moveToFirst() && it.columnCount >= 1) {
						sanitizeFileName(it.getString(0))
					} else {
						null
					}
				}

				val extension = getFileExtension(context, uri)
				// The MIME-derived extension replaces the name's own last extension. Examples:
				// "a.b.txt" with ".pdf" gives "a.b.pdf"; "notes" with no extension stays "notes";
				// no name with ".png" gives "file_selector.png"; neither throws
				// IllegalStateException through error().
				val resolvedFileName = when {
					fileName != null && extension != null -> {
						fileName.substringBeforeLast('.', missingDelimiterValue = fileName) + extension
					}
					fileName != null -> fileName
					extension != null -> "file_selector" + extension
					else -> error("No name nor extension found for file.")
				}

				// The joined path is checked against the directory's canonical path before any
				// bytes are written.
				val outputFile = resolveInsideDirectory(File(outputDir, resolvedFileName).path, outputDir.canonicalPath)
				outputFile.outputStream().use { outputStream ->
					ByteArray(4096).run {
						var bytesRead = inputStream.read(this)
						while (bytesRead != -1) {
							outputStream.write(this, 0, bytesRead)
							bytesRead = inputStream.read(this)
						}
						outputStream.flush()
					}
				}

				outputFile.path
			}
		}

		/**
		 * canonicalPath resolves ".." segments and symbolic links before the prefix comparison, so
		 * a name that climbs out of canonicalDir throws IllegalArgumentException; computing the
		 * canonical path can itself throw IOException. The File is returned unchanged when the
		 * check passes.
		 */
		@JvmStatic
		@Throws(IOException::class)
		fun resolveInsideDirectory(path: String, canonicalDir: String): File {
			val file = File(path)
			if (!file.canonicalPath.startsWith(canonicalDir)) {
				throw IllegalArgumentException(
					"Trying to open path outside of the expected directory. " +
						"File: ${file.canonicalPath} was expected to be within directory: $canonicalDir."
				)
			}

			return file
		}

		/**
		 * Accepts at most 128 groups holding at most 4096 formats in total; exceeding either
		 * throws RESOURCE_EXHAUSTED. Each group becomes an AudioCandidate whose id is "audio-"
		 * followed by a SHA-256 hex digest of the source kind, a group key and the per-format
		 * hashes.
		 */
		@JvmStatic
		fun buildFormatList(altGroups: List<Pair<TrackGroup, List<Int>>>, isDash: Boolean): List<AudioCandidate> {
			if (altGroups.size <= 128) {
				// Summing as Long keeps the format total from overflowing before the comparison.
				val formatCount = altGroups.sumOf { it.first.length.toLong() }
				if (formatCount <= 4096L) {
					val audioList = altGroups.map { (group, supportedIndices) ->
						val groupKey = if (isDash) {
							// For DASH, the key is group.id read as a number; non-numeric text and
							// -1 both give "".
							nullToEmptyLimited(group.id).toLongOrNull()
								?.takeIf { it != -1L }
								?.toString()
								?: ""
						} else {
							// Otherwise the key hashes the sorted distinct format ids, so format
							// order and repeats do not change it.
							hashStrings(
								(0 until group.length).map { index ->
									nullToEmptyLimited(group.getFormat(index).id)
								}.distinct().sorted()
							)
						}

						// Each format is hashed from seven fields, with language, MIME type and
						// codecs lowercased; distinct and sorted make the list independent of
						// track order and of repeated identical formats. Lowercasing means "EN"
						// and "en" give the same hash.
						val formatHashes = (0 until group.length).map { index ->
							val format = group.getFormat(index)
							hashStrings(
								listOf(
									toLowerRoot(format.language),
									format.roleFlags.toString(),
									toLowerRoot(format.sampleMimeType),
									toLowerRoot(format.codecs),
									format.channelCount.toString(),
									format.sampleRate.toString(),
									format.pcmEncoding.toString()
								)
							)
						}.distinct().sorted()

						// The hashed list starts with "dash" or "media" and the group key, then
						// the format hashes. Example: a DASH group with id "3" and two format
						// hashes h1 and h2 hashes ["dash", "3", h1, h2].
						val id = "audio-" + hashStrings(listOf(if (isDash) "dash" else "media", groupKey) + formatHashes)
						AudioCandidate(id, group, supportedIndices.toList())
					}

					// Two groups that hash to the same id fail the whole call with ALREADY_EXISTS
					// rather than returning candidates that cannot be told apart.
					if (audioList.map { it.id }.toSet().size != audioList.size) {
						throw PlayerException(ErrorKind.ALREADY_EXISTS, null)
					}

					return audioList
				}
			}

			throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null)
		}

		/**
		 * uri must have a scheme. For content URIs the resolver's MIME type is mapped to an
		 * extension; any other scheme takes the extension from the path. Example: a content URI
		 * typed "image/png" gives ".png"; a null or empty result gives null.
		 */
		@JvmStatic
		fun getFileExtension(context: Context, uri: Uri): String? {
			val givenExtension = when (uri.scheme!!) {
				ContentResolver.SCHEME_CONTENT -> {
					val mimeType = context.contentResolver.getType(uri)
					MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
				}
				else -> {
					// File(uri.path) throws NullPointerException when the URI has no path, and
					// that case returns null.
					try {
						val fileUri = Uri.fromFile(File(uri.path))
						MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
					} catch (_: NullPointerException) {
						return null
					}
				}
			}

			return if (givenExtension.isNullOrEmpty()) {
				null
			} else {
				".${sanitizeFileName(givenExtension)}"
			}
		}

		/**
		 * Maps an integer group code to the permission names the app manifest declares for it, in
		 * a fixed order per code. The growing list is passed to hasPermission as its cache, which
		 * short-circuits only on a name already in the list. Codes with no branch give an empty
		 * list; null is returned for 6, 11 and 20, and for 18 and 19 below Q.
		 */
		@JvmStatic
		fun getRequiredPermissions(context: Context, permission: Int): java.util.ArrayList<String>? {
			val permissions = java.util.ArrayList<String>()
			when (permission) {
				0, 37 -> {
					if (hasPermission(context, Manifest.permission.WRITE_CALENDAR, permissions)) {
						permissions.add(Manifest.permission.WRITE_CALENDAR)
					}
					if (hasPermission(context, Manifest.permission.READ_CALENDAR, permissions)) {
						permissions.add(Manifest.permission.READ_CALENDAR)
					}
				}
				1 -> if (hasPermission(context, Manifest.permission.CAMERA, permissions)) {
					permissions.add(Manifest.permission.CAMERA)
				}
				2 -> {
					if (hasPermission(context, Manifest.permission.READ_CONTACTS, permissions)) {
						permissions.add(Manifest.permission.READ_CONTACTS)
					}
					if (hasPermission(context, Manifest.permission.WRITE_CONTACTS, permissions)) {
						permissions.add(Manifest.permission.WRITE_CONTACTS)
					}
					if (hasPermission(context, Manifest.permission.GET_ACCOUNTS, permissions)) {
						permissions.add(Manifest.permission.GET_ACCOUNTS)
					}
				}
				3, 4, 5 -> {
					// Code 4 on Q and above asks only for background location; codes 3 and 5, and
					// code 4 below Q, collect coarse and then fine location.
					if (permission != 4 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						if (hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION, permissions)) {
							permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
						}
						if (hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, permissions)) {
							permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
						}
					} else if (hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION, permissions)) {
						permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
					}
				}
				6, 11, 20 -> return null
				7, 14 -> if (hasPermission(context, Manifest.permission.RECORD_AUDIO, permissions)) {
					permissions.add(Manifest.permission.RECORD_AUDIO)
				}
				9 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
					hasPermission(context, Manifest.permission.READ_MEDIA_IMAGES, permissions)
				) {
					permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
				}
				8 -> {
					if (hasPermission(context, Manifest.permission.READ_PHONE_STATE, permissions)) {
						permissions.add(Manifest.permission.READ_PHONE_STATE)
					}
					// READ_PHONE_NUMBERS requires a release strictly above Q, while
					// ANSWER_PHONE_CALLS below needs O or above.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q &&
						hasPermission(context, Manifest.permission.READ_PHONE_NUMBERS, permissions)
					) {
						permissions.add(Manifest.permission.READ_PHONE_NUMBERS)
					}
					if (hasPermission(context, Manifest.permission.CALL_PHONE, permissions)) {
						permissions.add(Manifest.permission.CALL_PHONE)
					}
					if (hasPermission(context, Manifest.permission.READ_CALL_LOG, permissions)) {
						permissions.add(Manifest.permission.READ_CALL_LOG)
					}
					if (hasPermission(context, Manifest.permission.WRITE_CALL_LOG, permissions)) {
						permissions.add(Manifest.permission.WRITE_CALL_LOG)
					}
					if (hasPermission(context, Manifest.permission.ADD_VOICEMAIL, permissions)) {
						permissions.add(Manifest.permission.ADD_VOICEMAIL)
					}
					if (hasPermission(context, Manifest.permission.USE_SIP, permissions)) {
						permissions.add(Manifest.permission.USE_SIP)
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
						hasPermission(context, Manifest.permission.ANSWER_PHONE_CALLS, permissions)
					) {
						permissions.add(Manifest.permission.ANSWER_PHONE_CALLS)
					}
				}
				12 -> if (hasPermission(context, Manifest.permission.BODY_SENSORS, permissions)) {
					permissions.add(Manifest.permission.BODY_SENSORS)
				}
				13 -> {
					if (hasPermission(context, Manifest.permission.SEND_SMS, permissions)) {
						permissions.add(Manifest.permission.SEND_SMS)
					}
					if (hasPermission(context, Manifest.permission.RECEIVE_SMS, permissions)) {
						permissions.add(Manifest.permission.RECEIVE_SMS)
					}
					if (hasPermission(context, Manifest.permission.READ_SMS, permissions)) {
						permissions.add(Manifest.permission.READ_SMS)
					}
					if (hasPermission(context, Manifest.permission.RECEIVE_WAP_PUSH, permissions)) {
						permissions.add(Manifest.permission.RECEIVE_WAP_PUSH)
					}
					if (hasPermission(context, Manifest.permission.RECEIVE_MMS, permissions)) {
						permissions.add(Manifest.permission.RECEIVE_MMS)
					}
				}
				15 -> {
					if (hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, permissions)) {
						permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
					}
					// Write access is added below Q, or on Q itself only when the app runs with
					// legacy external storage.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
						(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q &&
							android.os.Environment.isExternalStorageLegacy())
					) {
						if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions)) {
							permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						}
					}
				}
				16 -> if (hasPermission(context, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, permissions)) {
					permissions.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
				}
				17 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
					hasPermission(context, Manifest.permission.POST_NOTIFICATIONS, permissions)
				) {
					permissions.add(Manifest.permission.POST_NOTIFICATIONS)
				}
				// On Q and above an undeclared permission leaves the list empty, whereas releases
				// below Q return null.
				18 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
					hasPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION, permissions)
				) {
					permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					return null
				}
				19 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
					hasPermission(context, Manifest.permission.ACTIVITY_RECOGNITION, permissions)
				) {
					permissions.add(Manifest.permission.ACTIVITY_RECOGNITION)
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					return null
				}
				21 -> if (hasPermission(context, Manifest.permission.BLUETOOTH, permissions)) {
					permissions.add(Manifest.permission.BLUETOOTH)
				}
				22 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
					hasPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE, permissions)
				) {
					permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
				}
				23 -> if (hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW, permissions)) {
					permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW)
				}
				24 -> if (hasPermission(context, Manifest.permission.REQUEST_INSTALL_PACKAGES, permissions)) {
					permissions.add(Manifest.permission.REQUEST_INSTALL_PACKAGES)
				}
				27 -> if (hasPermission(context, Manifest.permission.ACCESS_NOTIFICATION_POLICY, permissions)) {
					permissions.add(Manifest.permission.ACCESS_NOTIFICATION_POLICY)
				}
				// On S and above resolveLocationPermission gives the Bluetooth name when declared,
				// else fine location; add returns true, so the elvis return runs only when neither
				// is declared, giving an empty list. Below S the list stays empty.
				28 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					resolveLocationPermission(context, Manifest.permission.BLUETOOTH_SCAN)?.let(permissions::add)
					?: return permissions
				}
				29 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					resolveLocationPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE)?.let(permissions::add)
					?: return permissions
				}
				30 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					resolveLocationPermission(context, Manifest.permission.BLUETOOTH_CONNECT)?.let(permissions::add)
					?: return permissions
				}
				31 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
					hasPermission(context, Manifest.permission.NEARBY_WIFI_DEVICES, permissions)
				) {
					permissions.add(Manifest.permission.NEARBY_WIFI_DEVICES)
				}
				32 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
					hasPermission(context, Manifest.permission.READ_MEDIA_VIDEO, permissions)
				) {
					permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
				}
				33 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
					hasPermission(context, Manifest.permission.READ_MEDIA_AUDIO, permissions)
				) {
					permissions.add(Manifest.permission.READ_MEDIA_AUDIO)
				}
				34 -> if (hasPermission(context, Manifest.permission.SCHEDULE_EXACT_ALARM, permissions)) {
					permissions.add(Manifest.permission.SCHEDULE_EXACT_ALARM)
				}
				35 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
					hasPermission(context, Manifest.permission.BODY_SENSORS_BACKGROUND, permissions)
				) {
					permissions.add(Manifest.permission.BODY_SENSORS_BACKGROUND)
				}
				36 -> if (hasPermission(context, Manifest.permission.WRITE_CALENDAR, permissions)) {
					permissions.add(Manifest.permission.WRITE_CALENDAR)
				}
			}

			return permissions
		}

		/**
		 * Answers whether the manifest declares permission, not whether it is granted. A cache
		 * list containing the name returns true at once; a null context or missing package info
		 * logs and returns false. Any exception is caught and gives false, including the one from
		 * requestedPermissions when the manifest declares none.
		 */
		@JvmStatic
		fun hasPermission(
			context: Context?,
			permission: String,
			cachedPermissions: java.util.ArrayList<String>?
		): Boolean {
			return try {
				cachedPermissions?.any { it == permission }?.takeIf { it }?.let { return true }
				val safeContext = context ?: run {
					Log.d("permissions_handler", "Unable to detect current Activity or App Context.")
					return false
				}

				val packageManager = safeContext.packageManager
				// TIRAMISU and later use the PackageInfoFlags overload; older releases pass the
				// int flag.
				val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					packageManager.getPackageInfo(safeContext.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()))
				} else {
					packageManager.getPackageInfo(safeContext.packageName, PackageManager.GET_PERMISSIONS)
				} ?: run {
					Log.d("permissions_handler", "Unable to get Package info, will not be able to determine permissions to request.")
					return false
				}

				packageInfo.requestedPermissions!!.toList().any { it == permission }
			} catch (e: Exception) {
				Log.d("permissions_handler", "Unable to check manifest for permission: ", e)
				false
			}
		}

		@JvmStatic
		fun getPermissionStatus(activity: Activity?, permission: String): Int {
			activity ?: return 0
			// Each permission has its own preferences file named after it, holding this one
			// boolean.
			val wasDenied = activity.getSharedPreferences(permission, Context.MODE_PRIVATE)
				.getBoolean("sp_permission_handler_permission_was_denied_before", false)

			// Once a denial has been recorded, the result of shouldShowRequestPermissionRationale is inverted.
			val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
				.let { if (wasDenied) !it else it }

			// The flag is written once, the first time rationale is shown with no recorded denial.
			// Trace: that first call stores the flag and returns 0; a later call with raw
			// rationale false inverts to true and returns 4; a later call with raw rationale true
			// inverts to false and returns 0. A null activity returns 0 before any of this.
			if (!wasDenied && shouldShowRationale) {
				activity.getSharedPreferences(permission, Context.MODE_PRIVATE).edit()
					.putBoolean("sp_permission_handler_permission_was_denied_before", true)
					.apply()
			}

			// This returns 4 only when a denial was recorded before and shouldShowRequestPermissionRationale now returns
			// false.
			return if (wasDenied && shouldShowRationale) {
				4
			} else {
				0
			}
		}

		/**
		 * Keeps only the text after the last "/" and then replaces each ".." with "_"; null stays
		 * null. Examples: "dir/sub/b..c" gives "b_c", and "a/b/" gives "b" because Pattern.split
		 * drops trailing empty strings.
		 */
		@JvmStatic
		fun sanitizeFileName(name: String?): String? {
			if (name == null) {
				return null
			}
			val disallowed = arrayOf("..", "/")
			val segments = Pattern.compile("/").split(name)
			var sanitized = segments[segments.size - 1]
			for (part in disallowed) {
				sanitized = sanitized.replace(part, "_")
			}
			return sanitized
		}

		/**
		 * Walks the base-context chain of ContextWrapper instances until an Activity appears; a
		 * chain that ends in a context that is neither gives null.
		 */
		@JvmStatic
		fun unwrapActivity(context: Context?): Activity? {
			if (context == null) {
				return null
			}
			if (context is Activity) {
				return context
			}
			if (context is ContextWrapper) {
				return unwrapActivity(context.baseContext)
			}
			return null
		}

		/**
		 * Returns channel configurations in descending order without duplicates, or an empty list
		 * below API 31 or for a null list. Only descriptors whose standard is 1 and whose data is
		 * exactly three bytes are read; other lengths log a warning and are skipped.
		 */
		@JvmStatic
		fun channelMasksFromDescriptors(descriptors: List<AudioDescriptor>?): ImmutableList<*> {
			if (Build.VERSION.SDK_INT >= 31 && descriptors != null) {
				val channelMasks = TreeSet<Int>(Comparator.comparing(java.util.function.Function.identity<Int>()).reversed())
				for (descriptor in descriptors) {
					if (descriptor.standard == 1) {
						val shortAudioDescriptor = descriptor.descriptor
						if (shortAudioDescriptor.size != 3) {
							Media3Log.w("AudioDescriptorUtil", "Invalid SAD length: " + shortAudioDescriptor.size)
							continue
						}
						val header = shortAudioDescriptor[0].toInt()
						// The header's low three bits hold the channel count minus one, and bits 3
						// to 6 a format code that must equal 1. Example: header 0x0F gives 7 + 1 =
						// 8 channels and code 1, so the configuration for 8 channels is added.
						val channelCount = (header and 7) + 1
						if ((header shr 3 and 0xf) == 1) {
							channelMasks.add(Util.getAudioTrackChannelConfig(channelCount))
						}
					}
				}
				return ImmutableList.copyOf(channelMasks)
			}
			return ImmutableList.of<Int>()
		}

		/**
		 * Folds the high 32 bits onto the low 32 with XOR and keeps the low half. Example:
		 * 0x100000001 gives 1 xor 1 = 0.
		 */
		@JvmStatic
		fun hash64(value: Long): Int {
			return (value xor (value ushr 32)).toInt()
		}

		/**
		 * Math.getExponent returns 1024 only for NaN and infinities, so this is true for every
		 * finite value, including zero and subnormals, whose exponent reads as -1023.
		 */
		@JvmStatic
		fun isNormalValue(value: Double): Boolean {
			return Math.getExponent(value) <= 1023
		}

		/**
		 * Null does nothing and an IOException from close is discarded; any other exception still
		 * propagates.
		 */
		@JvmStatic
		fun discardQuietly(dataSource: DataSource?) {
			try {
				dataSource?.close()
			} catch (_: IOException) {
			}
		}

		/**
		 * A non-empty builder is returned as a read-only view, so later changes to builder show
		 * through it; an empty one gives a separate empty list.
		 */
		@JvmStatic
		fun markCompleteOrEmpty(builder: MutableList<*>): List<*> {
			requireNotNull(builder)
			val readOnly = Collections.unmodifiableList(builder)
			return if (builder.size > 0) readOnly else emptyList<Any?>()
		}

		/**
		 * Builds a Handshake from a finished session. A missing cipher suite or protocol throws
		 * IllegalStateException, and the null cipher suites or protocol "NONE" throw IOException.
		 * An unverified peer gives an empty peer certificate list instead of failing, and missing
		 * local certificates also give an empty list.
		 */
		@JvmStatic
		fun readTlsSession(sslSocket: SSLSession): Handshake {
			val cipherSuiteString = sslSocket.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
			if (cipherSuiteString == "TLS_NULL_WITH_NULL_NULL" || cipherSuiteString == "SSL_NULL_WITH_NULL_NULL") {
				throw IOException("cipherSuite == $cipherSuiteString")
			}

			val cipherSuite = CipherSuite.forJavaName(cipherSuiteString)
			val protocol = sslSocket.protocol ?: throw IllegalStateException("tlsVersion == null")
			if ("NONE" == protocol) throw IOException("tlsVersion == NONE")
			val tlsVersion = TlsVersion.forJavaName(protocol)

			val peerCertificates: List<Certificate> = try {
				sslSocket.peerCertificates?.let { okhttp3.internal.immutableListOf(*it) } ?: emptyList()
			} catch (e: SSLPeerUnverifiedException) {
				emptyList()
			}

			val localCertificates = sslSocket.localCertificates?.let { okhttp3.internal.immutableListOf(*it) } ?: emptyList()
			return Handshake.get(tlsVersion, cipherSuite, peerCertificates, localCertificates)
		}

		/**
		 * Depth-first pre-order search: the container is tested before its children, and the first
		 * match returns true without visiting the rest. Null gives false, and a view that is not a
		 * ViewGroup is only tested itself.
		 */
		@JvmStatic
		fun containsMatchingView(container: View?, matcher: ViewVisitor): Boolean {
			if (container == null) return false
			if (matcher.run(container)) return true
			if (container !is ViewGroup) return false
			val childCount = container.childCount
			repeat(childCount) { index ->
				if (containsMatchingView(container.getChildAt(index), matcher)) {
					return true
				}
			}

			return false
		}

		/**
		 * Each string is preceded by its UTF-8 byte length as a four-byte big-endian int, so
		 * ["ab", "c"] and ["a", "bc"] produce different digests. The result is 64 lowercase hex
		 * characters; an empty list hashes empty input.
		 */
		@JvmStatic
		fun hashStrings(values: List<String>): String {
			val digest = MessageDigest.getInstance("SHA-256")
			values.forEach { value ->
				val encoded = value.toByteArray(Charsets.UTF_8)
				digest.update(ByteBuffer.allocate(4).putInt(encoded.size).array())
				digest.update(encoded)
			}

			return buildString {
				append(digest.digest().joinToString(separator = "") { "%02x".format(it) })
			}
		}

		/**
		 * The total length is summed as Long so an overflowing total is caught and rejected with
		 * IllegalArgumentException rather than wrapping. Arrays are copied in argument order; [1,
		 * 2] and [3] give [1, 2, 3].
		 */
		@JvmStatic
		fun concatLongArrays(vararg arrays: LongArray): LongArray {
			val totalLength = arrays.sumOf { it.size.toLong() }
			val totalLengthInt = totalLength.toInt()
			checkArgumentLong(totalLength == totalLengthInt.toLong(), "the total number of elements (%s) in the arrays must fit in an int", totalLength)
			val result = LongArray(totalLengthInt)
			var offset = 0
			arrays.forEach { source ->
				source.copyInto(result, offset)
				offset += source.size
			}

			return result
		}

		/**
		 * Accepts "HTTP/1.0", "HTTP/1.1" or "ICY" followed by a space and a three-character code,
		 * then optionally a space and a message. Examples: "HTTP/1.1 200 OK" gives HTTP_1_1, 200,
		 * "OK"; "ICY 200 OK" is treated as HTTP_1_0; "HTTP/1.1 404" gives an empty message.
		 * Anything else throws ProtocolException.
		 */
		@JvmStatic
		@Throws(ProtocolException::class)
		fun parseStatusLine(statusLine: String): StatusLine {
			val protocol: Protocol
			val codeStart: Int
			if (statusLine.startsWith("HTTP/1.")) {
				if (statusLine.length < 9 || statusLine[8] != ' ') {
					throw ProtocolException("Unexpected status line: $statusLine")
				}

				// Index 7 is the minor version digit after "HTTP/1."; only 0 and 1 are accepted.
				protocol = when (statusLine[7] - '0') {
					0 -> Protocol.HTTP_1_0
					1 -> Protocol.HTTP_1_1
					else -> throw ProtocolException("Unexpected status line: $statusLine")
				}

				codeStart = 9
			} else if (statusLine.startsWith("ICY ")) {
				protocol = Protocol.HTTP_1_0
				codeStart = 4
			} else {
				throw ProtocolException("Unexpected status line: $statusLine")
			}

			val codeEnd = codeStart + 3
			if (statusLine.length < codeEnd) {
				throw ProtocolException("Unexpected status line: $statusLine")
			}

			val code = try {
				statusLine.substring(codeStart, codeEnd).toInt()
			} catch (_: NumberFormatException) {
				throw ProtocolException("Unexpected status line: $statusLine")
			}

			val message = if (statusLine.length > codeEnd) {
				if (statusLine[codeEnd] != ' ') {
					throw ProtocolException("Unexpected status line: $statusLine")
				}

				// codeStart + 4 skips the three code characters and the single space checked just
				// above.
				statusLine.substring(codeStart + 4)
			} else {
				""
			}

			return StatusLine(protocol, code, message)
		}

		@JvmStatic
		fun requireTrue(condition: Boolean) {
			if (!condition) {
				throw IllegalArgumentException()
			}
		}

		/**
		 * index may equal size, as a position between elements; anything outside 0..size throws
		 * IndexOutOfBoundsException with a message from badIndexMessage.
		 */
		@JvmStatic
		fun checkPositionIndex(index: Int, size: Int) {
			if (index < 0 || index > size) {
				throw IndexOutOfBoundsException(badIndexMessage(index, size, "index"))
			}
		}

		/**
		 * The message is formatted only on failure: start and end fill the %s placeholders of
		 * expression in order.
		 */
		@JvmStatic
		fun checkRangeArgument(start: Int, end: Int, expression: String, result: Boolean) {
			if (!result) {
				throw IllegalArgumentException(Strings.lenientFormat(expression, start, end))
			}
		}

		// Reads a value stored in up to three fields; an all-ones field means the next one follows
		@JvmStatic
		fun readVariableInt(
			reader: ParsableBitArray,
			baseBits: Int,
			continuationBits: Int,
			extensionBits: Int
		): Int {
			// Each width must be at most 31 so the shifts stay in Int range, and checkedAdd throws
			// ArithmeticException when base plus continuation plus the extension range would
			// overflow; its sum serves only as that check.
			requireTrue(maxOf(baseBits, continuationBits, extensionBits) <= 31)
			val base = (1 shl baseBits) - 1
			val continuation = (1 shl continuationBits) - 1
			IntMath.checkedAdd(IntMath.checkedAdd(base, continuation), 1 shl extensionBits)
			// -1 is returned whenever reader.bitsLeft() is below the width of the next field; no partial
			// sum is ever returned.
			if (reader.bitsLeft() >= baseBits) {
				// Example with widths 5, 8 and 16: base is 31 and continuation 255. Bits 00101
				// give 5; bits 11111 then 00000011 give 31 + 3 = 34; 11111 then 11111111 add a
				// 16-bit value to 286.
				var value = reader.readBits(baseBits)
				if (value == base) {
					if (reader.bitsLeft() < continuationBits) {
						return -1
					}
					val continuationValue = reader.readBits(continuationBits)
					value += continuationValue
					if (continuationValue == continuation) {
						if (reader.bitsLeft() < extensionBits) {
							return -1
						}
						return reader.readBits(extensionBits) + value
					}
				}
				return value
			}

			return -1
		}

		/**
		 * Consumes a fixed 13 bits (3, then 8, then two flags) plus 5 more when the first flag is
		 * set and 6 when the second is; with both set, 24 bits are consumed. The flag values are
		 * not kept.
		 */
		@JvmStatic
		fun skipHeaderFlags(reader: ParsableBitArray) {
			reader.skipBits(3)
			reader.skipBits(8)
			val hasTemporal = reader.readBit()
			val hasSpatial = reader.readBit()
			if (hasTemporal) reader.skipBits(5)
			if (hasSpatial) reader.skipBits(6)
		}

		/**
		 * A negative index is reported first even when size is also negative; otherwise a negative
		 * size throws IllegalArgumentException instead of returning a message.
		 */
		@JvmStatic
		fun badIndexMessage(index: Int, size: Int, desc: String): String =
			when {
				index < 0 -> Strings.lenientFormat("%s (%s) must not be negative", desc, index)
				size < 0 -> throw IllegalArgumentException("negative size: $size")
				else -> Strings.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
			}

		/**
		 * The message names the first problem found: a start outside 0..size, then an end outside
		 * 0..size, then end before start. Example: start 5, end 3, size 10 gives "end index (3)
		 * must not be less than start index (5)".
		 */
		@JvmStatic
		fun checkStartEndIndex(start: Int, end: Int, size: Int) {
			if (start < 0 || end < start || end > size) {
				throw IndexOutOfBoundsException(
					if (start < 0 || start > size) {
						badIndexMessage(start, size, "start index")
					} else if (end < 0 || end > size) {
						badIndexMessage(end, size, "end index")
					} else {
						Strings.lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
					}
				)
			}
		}

		/**
		 * Reads a 2-bit mode. Mode 0 skips 6 bits; other modes read a count with
		 * readVariableInt(5, 8, 16) plus one, where a -1 from a short reader gives a count of 0.
		 * Mode 1 then skips 7 bits per count, and mode 3 reads nothing after the count.
		 */
		@JvmStatic
		fun skipSpsFields(reader: ParsableBitArray) {
			val mode = reader.readBits(2)
			var unsignedMaxBits = 6
			if (mode == 0) {
				reader.skipBits(6)
				return
			}
			var signedMaxBits = 5
			val cycleCount = readVariableInt(reader, 5, 8, 16) + 1
			if (mode == 1) {
				reader.skipBits(cycleCount * 7)
				return
			}
			if (mode == 2) {
				val resetContext = reader.readBit()
				// With the reset bit set, values are scaled by 1 and the fields widen to 7 and 8
				// bits; without it, values are scaled by 5 from 5- and 6-bit fields.
				val multiplier = if (resetContext) 1 else 5
				if (resetContext) {
					signedMaxBits = 7
				}
				if (resetContext) {
					unsignedMaxBits = 8
				}
				var cycle = 0
				while (cycle < cycleCount) {
					val signedVal: Int
					if (reader.readBit()) {
						reader.skipBits(7)
						signedVal = 0
					} else {
						// && short-circuits, so the signed field is read only when the 2-bit value
						// is 3, and the extra bit is skipped only when that scaled field is
						// non-zero.
						if (reader.readBits(2) == 3 && reader.readBits(signedMaxBits) * multiplier != 0) {
							reader.skipBit()
						}
						signedVal = reader.readBits(unsignedMaxBits) * multiplier
						// Values 0 and 180 skip the extra reads. Any other value can advance cycle
						// by two when reader.readBit() is also true below.
						if (signedVal != 0 && signedVal != 180) {
							reader.skipBit()
						}
						reader.skipBit()
					}
					// signedVal is 0 on the branch that skipped 7 bits, so that branch never reads
					// this extra bit.
					if (signedVal != 0 && signedVal != 180 && reader.readBit()) {
						cycle++
					}
					cycle++
				}
			}
		}

		/**
		 * Copies playerId, surfaceId, generation and sessionId positionally into the message.
		 */
		@JvmStatic
		fun toPlayerRecord(sample: SessionInfo): AndroidProtectedSurfaceMessage {
			return AndroidProtectedSurfaceMessage(
				sample.playerId,
				sample.surfaceId,
				sample.generation,
				sample.sessionId
			)
		}

		/**
		 * Throws NullPointerException for null through !!; otherwise returns without effect.
		 */
		@JvmStatic
		fun checkNotNullReceiver(value: Any?) {
			value!!
		}

		/**
		 * Throws NullPointerException carrying message, which may itself be null, when value is
		 * null.
		 */
		@JvmStatic
		fun checkNotNullWithMessage(message: String?, value: Any?) {
			if (value == null) {
				throw NullPointerException(message)
			}
		}

		// Writes the trie node for byteStrings[fromIndex, toIndex) that share their first trieIndex bytes
		@JvmStatic
		fun buildTrieRecursive(
			bufferLength: Long,
			buffer: Buffer,
			trieIndex: Int,
			byteStrings: java.util.ArrayList<ByteString>,
			fromIndex: Int,
			toIndex: Int,
			indices: java.util.ArrayList<Int>
		) {
			var currentIndex = fromIndex
			val indexOfFirstChar = trieIndex
			// The range must be non-empty and every entry's size must be at least trieIndex. Runs
			// of equal bytes at trieIndex are found by comparing neighbours only, so entries with the
			// same byte at this position must be adjacent.
			require(currentIndex < toIndex) { "Failed requirement." }
			(currentIndex until toIndex).forEach { index ->
				require(byteStrings[index].size >= indexOfFirstChar) {
					"Failed requirement."
				}
			}

			var actualEntry = byteStrings[currentIndex]
			val endEntry = byteStrings[toIndex - 1]
			// An entry whose size equals trieIndex ends at this node. Its index becomes the node's
			// own value and the scan starts at the next entry; otherwise the value is -1.
			val actualIndex = if (indexOfFirstChar == actualEntry.size) {
				indices[currentIndex].also {
					currentIndex++
					actualEntry = byteStrings[currentIndex]
				}
			} else {
				-1
			}

			val current = actualEntry
			val end = endEntry
			// When the first and last entries differ at trieIndex, at least two distinct bytes
			// occur there and a select node is written; otherwise every entry shares that byte and
			// a scan node covers the common run.
			if (current.get(indexOfFirstChar) != end.get(indexOfFirstChar)) {
				val value = 1
					.plus((currentIndex + 1 until toIndex).count {
						byteStrings[it - 1].get(indexOfFirstChar) != byteStrings[it].get(indexOfFirstChar)
					})

				// bufferLength plus buffer.size / 4 is this node's start in ints, since every
				// entry is one four-byte int. Child nodes are placed after this node's two header
				// ints, its branch bytes and its branch slots.
				val newBufferLength = bufferLength + 2 + (buffer.size / 4L) + 2 * value
				// A select node is laid out as the branch count, the index of an entry ending here
				// or -1, the sorted distinct bytes, then one slot per byte.
				buffer.writeInt(value)
				buffer.writeInt(actualIndex)

				(currentIndex until toIndex).forEach { index ->
					val byte = byteStrings[index].get(indexOfFirstChar)
					if (index == currentIndex || byte != byteStrings[index - 1].get(indexOfFirstChar)) {
						buffer.writeInt(byte.toInt() and 255)
					}
				}

				val childBuffer = Buffer()
				var subRangeStart = currentIndex
				while (subRangeStart < toIndex) {
					val byte = byteStrings[subRangeStart].get(indexOfFirstChar)
					var subRangeEnd = subRangeStart + 1
					while (subRangeEnd < toIndex && byte == byteStrings[subRangeEnd].get(indexOfFirstChar)) {
						++subRangeEnd
					}

					// A branch holding one entry that ends right after this byte stores that
					// entry's index directly, as a non-negative int.
					if (subRangeStart + 1 == subRangeEnd && indexOfFirstChar + 1 == byteStrings[subRangeStart].size) {
						buffer.writeInt(indices[subRangeStart])
					} else {
						// Otherwise the slot holds the child's start, negated to tell it apart
						// from an index; it is computed from childBuffer's size before the child
						// is written, so each child lands exactly there.
						buffer.writeInt((newBufferLength + childBuffer.size / 4L).toInt() * -1)
						buildTrieRecursive(
							newBufferLength,
							childBuffer,
							indexOfFirstChar + 1,
							byteStrings,
							subRangeStart,
							subRangeEnd,
							indices
						)
					}

					subRangeStart = subRangeEnd
				}

				// Children are appended only after all of this node's slots, matching the offsets
				// computed above.
				buffer.writeAll(childBuffer)
			} else {
				// prefixLength counts the bytes the first and last entries share from trieIndex
				// on, bounded by the smaller size.
				var prefixLength = 0
				val minLength = minOf(current.size, end.size)
				for (index in indexOfFirstChar until minLength) {
					if (current.get(index) != end.get(index)) break
					++prefixLength
				}

				// A scan node takes two header ints, prefixLength bytes and one final slot, so its
				// child starts prefixLength + 3 ints after this node's start.
				val newBufferLength = bufferLength + 2 + (buffer.size / 4L) + prefixLength + 1

				// The negated length marks a scan node. Example: entries "abc" and "abd" at
				// trieIndex 0 share "ab", so this writes -2, -1, 'a', 'b' and a pointer to a
				// select node at index 2 with branches 'c' and 'd', each holding its entry's
				// index.
				buffer.writeInt(-prefixLength)
				buffer.writeInt(actualIndex)

				val newByteStart = indexOfFirstChar + prefixLength
				for (i in indexOfFirstChar until newByteStart) {
					buffer.writeInt(current.get(i).toInt() and 255)
				}

				// With one entry left it must end exactly after the shared run, and its index
				// fills the final slot; check throws IllegalStateException otherwise.
				if (currentIndex + 1 == toIndex) {
					check(newByteStart == byteStrings[currentIndex].size)
					buffer.writeInt(indices[currentIndex])
				} else {
					val childBuffer = Buffer()
					buffer.writeInt((newBufferLength + childBuffer.size / 4L).toInt() * -1)
					buildTrieRecursive(
						newBufferLength,
						childBuffer,
						newByteStart,
						byteStrings,
						currentIndex,
						toIndex,
						indices
					)
					buffer.writeAll(childBuffer)
				}
			}
		}

		/**
		 * Catches any Throwable from close, Errors included, so nothing thrown by close escapes
		 * this method.
		 */
		@JvmStatic
		fun closeAddingSuppressed(closeable: Closeable, throwable: Throwable) {
			try {
				closeable.close()
			} catch (suppressed: Throwable) {
				// A close failure is added to the original throwable as a suppressed one instead of
				// propagating.
				throwable.addSuppressed(suppressed)
			}
		}

		/**
		 * A null errorMessage becomes the text "null" through toString.
		 */
		@JvmStatic
		fun checkArgument(errorMessage: String?, condition: Boolean) {
			if (!condition) {
				throw IllegalArgumentException(errorMessage.toString())
			}
		}

		/**
		 * These checkArgument variants format only on failure, using lenientFormat, which fills %s
		 * placeholders in order and appends any surplus arguments in square brackets.
		 */
		@JvmStatic
		fun checkArgumentWithValue(errorMessageArg: Int, errorMessageTemplate: String, condition: Boolean) {
			if (!condition) {
				throw IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, errorMessageArg))
			}
		}

		@JvmStatic
		fun checkArgumentLong(condition: Boolean, errorMessageTemplate: String, errorMessageArg: Long) {
			if (!condition) {
				throw IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, errorMessageArg))
			}
		}

		@JvmStatic
		fun checkArgumentObject(condition: Boolean, errorMessageTemplate: String, errorMessageArg: Any?) {
			if (!condition) {
				throw IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, errorMessageArg))
			}
		}

		@JvmStatic
		fun checkArgumentRange(condition: Boolean, errorMessageTemplate: String, errorMessageArg0: Long, errorMessageArg1: Long) {
			if (!condition) {
				throw IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, errorMessageArg0, errorMessageArg1))
			}
		}

		@JvmStatic
		fun checkArgumentCompare(
			condition: Boolean,
			errorMessageTemplate: String,
			errorMessageArg0: Any?,
			errorMessageArg1: Comparable<*>?
		) {
			if (!condition) {
				throw IllegalArgumentException(
					Strings.lenientFormat(errorMessageTemplate, errorMessageArg0, errorMessageArg1)
				)
			}
		}

		// Doubles a 16-byte block in GF(2^128)
		@JvmStatic
		fun gfDoubleBlock(value: ByteArray): ByteArray {
			// Shifts the 128-bit big-endian value left by one bit: each byte moves up and takes
			// the top bit of the next byte, and the last byte's low bit starts at 0.
			require(value.size == 16) { "value must be a block." }
			val result = ByteArray(16)
			val last = 16 - 1
			(0..last).forEach { i ->
				result[i] = (value[i].toInt() shl 1 and 0xFE).toByte()
				if (i < last) {
					result[i] = result[i] or (((value[i + 1].toInt() shr 7) and 0x01).toByte())
				}
			}

			// value[0] shr 7 sign-extends, giving all ones when the top bit was set and 0
			// otherwise, so 0x87 is XORed into the last byte only when a bit left the block.
			// Example: 0x80 followed by zeros doubles to zeros ending in 0x87.
			result[last] = result[last] xor (((value[0].toInt() shr 7) and 0x87).toByte())
			return result
		}

		/**
		 * A null errorMessage becomes the text "null" through toString.
		 */
		@JvmStatic
		fun checkStateWithMessage(errorMessage: String?, expression: Boolean) {
			if (!expression) {
				throw IllegalStateException(errorMessage.toString())
			}
		}

		@JvmStatic
		fun checkStateOnly(expression: Boolean) {
			if (!expression) {
				throw IllegalStateException()
			}
		}

		/**
		 * Supports only the external storage documents authority with a document id of the form
		 * volume:path on the primary volume. Example: "primary:Download/a.txt" gives the external
		 * storage directory followed by "/Download/a.txt". Other authorities, other volumes or ids
		 * without a colon throw UnsupportedOperationException.
		 */
		@JvmStatic
		fun getPathFromUri(uri: Uri): String {
			val authority = uri.authority
			if ("com.android.externalstorage.documents" != authority) {
				throw UnsupportedOperationException(
					"Retrieving the path from URIs with authority ${authority!!} is unsupported by this plugin."
				)
			}

			val volumeAndPath = Pattern.compile(":").split(DocumentsContract.getDocumentId(uri))
			if (volumeAndPath.size < 2) {
				throw UnsupportedOperationException(
					"Retrieving the path of a document with an unknown storage volume or name is unsupported by this plugin."
				)
			} else {
				val volume = volumeAndPath[0]
				if ("primary" != volume) {
					throw UnsupportedOperationException(
						"Retrieving the path of a document from storage volume $volume is unsupported by this plugin."
					)
				} else {
					// Only the second colon-separated part is used, so text after any further
					// colon is dropped.
					val relativePath = volumeAndPath[1]
					return "${Environment.getExternalStorageDirectory().path}/$relativePath"
				}
			}
		}

		/**
		 * An IntArray is widened into a new LongArray, a LongArray is returned as the same
		 * instance, and anything else, null included, gives null.
		 */
		@JvmStatic
		fun toLongArray(input: Serializable?): LongArray? {
			return when (input) {
				is IntArray -> {
					LongArray(input.size) { index -> input[index].toLong() }
				}

				is LongArray -> input
				else -> null
			}
		}

		/**
		 * Unlike checkPositionIndex, index must be strictly less than size. A negative index is
		 * reported first; otherwise a negative size throws IllegalArgumentException instead of
		 * IndexOutOfBoundsException.
		 */
		@JvmStatic
		fun checkElementIndex(index: Int, size: Int) {
			if (index < 0 || index >= size) {
				throw IndexOutOfBoundsException(
					when {
						index < 0 -> Strings.lenientFormat("%s (%s) must not be negative", "index", index)
						size < 0 -> throw IllegalArgumentException("negative size: $size")
						else -> Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
					}
				)
			}
		}

		/**
		 * Rejects NaN and infinities through isNormalValue. The mask keeps the 52 fraction bits of
		 * the IEEE 754 encoding; a normal value gets the implicit leading bit 2^52 added, while
		 * zero and subnormals, whose exponent reads as -1023, are shifted left by one instead.
		 * Example: 1.0 has fraction 0 and gives 4503599627370496.
		 */
		@JvmStatic
		fun toSignificandBits(value: Double): Long {
			checkArgument("not a normal value", isNormalValue(value))
			val exponent = Math.getExponent(value)
			var bits = java.lang.Double.doubleToRawLongBits(value)
			bits = bits and 4503599627370495L

			return if (exponent == -1023) bits shl 1 else bits or 4503599627370496L
		}
	}
}
