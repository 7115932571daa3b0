package app.android.protocol

import reply.ReplyCallback

/**
 * Every failure, including Errors and cancellation, is sent back as a reply, never rethrown.
 */
internal suspend fun LoadPageTask(event:Event,parcel:LivePlaybackModeCommand,callback:ReplyCallback)=callback.reply(
    try{
        (event.loadPage(parcel)).wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
