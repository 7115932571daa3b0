package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun DeleteTask(event: PlayerApi,parcel:AndroidSessionCommand,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        // A failed delete is reported through the callback instead of propagating upward.
        event.seekToLiveEdge(parcel)
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
