package app.android.protocol

import reply.ReplyCallback

internal suspend fun SaveTask(event: Event,parcel:AndroidSessionCommand,callback:ReplyCallback)=callback.reply(
    try{
        // The reply is sent only after save returns, so success means it completed.
        event.save(parcel)
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
