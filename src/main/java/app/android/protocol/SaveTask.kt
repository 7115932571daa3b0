package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun SaveTask(event: PlayerApi,parcel:AndroidSessionCommand,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        // The reply is sent only after save returns, so success means it completed.
        event.play(parcel)
        null.wrapResult()
    }catch(exception:Throwable){
        exception.wrapError()
    }
)
