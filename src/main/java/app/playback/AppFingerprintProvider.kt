/*
 * Lazily supplies one of three host values, picked by kind. For 0 it builds a DecoderConfigFactory
 * from the device name and a SHA-256 fingerprint of the installed app code. For 1 it returns
 * host.released. For any other kind it calls host.requireSession and then throws.
 */
package app.playback

import android.content.Context
import android.os.Build
import android.os.PowerManager
import java.io.File
import java.security.MessageDigest

internal class AppFingerprintProvider(
    private val host: FfmpegPlayer,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> host.appContext.let { context ->
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            runCatching {
                val digest = MessageDigest.getInstance("SHA-256")
                // The digest covers the base APK, then the split APKs sorted by path, then the
                // native library, so the hash does not depend on the order of splitSourceDirs.
                // Only the library is skipped when absent; a missing or unreadable APK makes the
                // whole identity null.
                val sourceApks = listOf(File(context.applicationInfo.sourceDir)) +
                    (context.applicationInfo.splitSourceDirs ?: emptyArray())
                    .sorted()
                    .map(::File)
                (sourceApks + listOf(
                    File(
                        context.applicationInfo.nativeLibraryDir,
                        "libyl_player_ffmpeg.so"
                    )
                ).filter(File::isFile)).forEach { source ->
                    source.inputStream().use { input ->
                        val buffer = ByteArray(65536)
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            digest.update(buffer, 0, count)
                        }
                    }
                }
                SoftwareDecodeIdentity(
                    device = "${Build.MANUFACTURER}/${Build.MODEL}",
                    binarySha256 = digest.digest().joinToString("") { "%02x".format(it) }
                )
            }.getOrNull().let { DecoderConfigFactory(it, CallbackAdapter(10, powerManager)) }
        }
        1 -> host.released
        else -> {
            host.requireSession()
            throw IllegalStateException("Required value was null.")
        }
    }
}
