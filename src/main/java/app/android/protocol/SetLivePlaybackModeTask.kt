/*
 * Calls the player's live playback mode setter and replies over the channel with the wrapped
 * result, or the wrapped error if anything is thrown.
 */
package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun SetLivePlaybackModeTask(api:PlayerApi,command:LivePlaybackModeCommand,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        (api.setLivePlaybackMode(command)).wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
