package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

/**
 * Every failure, including Errors and cancellation, is sent back as a reply, never rethrown.
 */
internal suspend fun LoadPageTask(event:PlayerApi,parcel:LivePlaybackModeCommand,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        (event.setLivePlaybackMode(parcel)).wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
