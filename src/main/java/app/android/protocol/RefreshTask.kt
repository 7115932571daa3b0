package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun RefreshTask(event:Event,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        event.refresh()
        // Refresh yields no value, so success replies with a null result.
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
