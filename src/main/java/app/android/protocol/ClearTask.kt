package app.android.protocol

import reply.ReplyCallback

internal suspend fun ClearTask(event:Event,options:Options,callback:ReplyCallback)=callback.reply(
    try{
        // Clearing returns nothing; the caller receives a null result on success.
        event.clear(options)
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
