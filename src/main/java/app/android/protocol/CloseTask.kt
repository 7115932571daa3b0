package app.android.protocol

import reply.ReplyCallback

internal suspend fun CloseTask(event:Event,callback:ReplyCallback)=callback.reply(
    try{
        // An exception from close still produces an error reply to the caller.
        event.close()
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
