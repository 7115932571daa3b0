package app.android.protocol

import io.flutter.plugin.common.BinaryMessenger

/**
 * The Pigeon host API AndroidDrmHostApi: one method per channel
 * dev.flutter.pigeon.yl_player_android.AndroidDrmHostApi.<method>.
 */
interface AndroidDrmHostApiProvider {
    fun cancelProtectedLoad(loadRequestId: String)
    /**
     * These are suspending. The coroutine bodies call them and reply only when they return or
     * throw.
     */
    suspend fun attachProtectedView(command: AndroidProtectedViewCommand): AndroidProtectedViewAck
    suspend fun detachProtectedView(command: AndroidProtectedViewCommand): AndroidProtectedViewAck

    companion object {
        /** Binds every method to its channel; a null api clears the handlers. */
        @JvmStatic
        @JvmOverloads
        fun setUp(binaryMessenger: BinaryMessenger, api: AndroidDrmHostApiProvider?, messageChannelSuffix: String = "") {
            // Delegates to AndroidDrmHostApiSetup. The default empty suffix leaves the channel
            // names unchanged.
            AndroidDrmHostApiSetup.setUp(binaryMessenger, api, messageChannelSuffix)
        }
    }
}
