package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

/**
 * Exactly one reply per call: the load reply or the caught error.
 */
internal suspend fun LoadTask(api:PlayerApi,request:AndroidLoadRequest,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        (api.load(request)).wrapResult()
    }catch(exception:Throwable){
        // Catching Throwable means even errors reach Dart as an error reply, never as a missing
        // reply.
        exception.wrapError()
    }
)
