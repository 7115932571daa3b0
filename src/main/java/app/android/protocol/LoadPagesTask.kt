package app.android.protocol

import reply.ReplyCallback

/**
 * Exactly one reply per call: the loaded pages or the caught error.
 */
internal suspend fun LoadPagesTask(event:Event,parcel:SourceLoad,callback:ReplyCallback)=callback.reply(
    try{
        (event.loadPages(parcel)).wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
