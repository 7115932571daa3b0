package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun CloseTask(event:PlayerApi,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        // An exception from close still produces an error reply to the caller.
        event.dispose()
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
