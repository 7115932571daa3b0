package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

/**
 * Exactly one reply per call: the loaded pages or the caught error.
 */
internal suspend fun LoadPagesTask(event:PlayerApi,parcel:AndroidLoadRequest,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        (event.load(parcel)).wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
