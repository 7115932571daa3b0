package app.android.protocol

import reply.ReplyCallback

internal suspend fun RefreshTask(event:Event,callback:ReplyCallback)=callback.reply(
    try{
        event.refresh()
        // Refresh yields no value, so success replies with a null result.
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
