package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

/**
 * Exactly one reply per call: the loaded pages or the caught error.
 */
internal suspend fun LoadPagesTask(event:Event,parcel:SourceLoad,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        (event.loadPages(parcel)).wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
