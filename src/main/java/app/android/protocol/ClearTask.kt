package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun ClearTask(event:PlayerApi,options:VideoConstraintsCommand,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        // Clearing returns nothing; the caller receives a null result on success.
        event.setVideoConstraints(options)
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
