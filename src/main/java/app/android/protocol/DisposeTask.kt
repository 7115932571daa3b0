package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun DisposeTask(api:PlayerApi,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        // An exception from dispose still produces an error reply to the caller.
        api.dispose()
        // dispose returns nothing, so success replies with a wrapped null.
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
