package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun StopTask(api:PlayerApi,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        api.stop()
        // stop yields no value, so success replies with a null result.
        null.wrapResult()
    }catch(exception:Throwable){
        // A failed stop is answered as an error reply and is not rethrown.
        exception.wrapError()
    }
)
