package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun RefreshTask(event:PlayerApi,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        event.stop()
        // Refresh yields no value, so success replies with a null result.
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
