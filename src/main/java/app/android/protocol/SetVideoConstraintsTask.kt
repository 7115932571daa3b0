package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun SetVideoConstraintsTask(api:PlayerApi,command:VideoConstraintsCommand,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        // setVideoConstraints returns nothing; the caller receives a null result on success.
        api.setVideoConstraints(command)
        null.wrapResult()
    }catch(exception:Throwable){
        // Any Throwable, cancellation included, becomes an error reply, so the callback is always
        // answered once.
        exception.wrapError()
    }
)
