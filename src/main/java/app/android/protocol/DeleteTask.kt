package app.android.protocol

import reply.ReplyCallback

internal suspend fun DeleteTask(event: Event,parcel:AndroidSessionCommand,callback:ReplyCallback)=callback.reply(
    try{
        // A failed delete is reported through the callback instead of propagating upward.
        event.delete(parcel)
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
