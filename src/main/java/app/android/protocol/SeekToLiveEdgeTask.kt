package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun SeekToLiveEdgeTask(api: PlayerApi,command:AndroidSessionCommand,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        // A failed seek to the live edge is reported through the callback instead of propagating upward.
        api.seekToLiveEdge(command)
        null.wrapResult()
    }catch(exception:Throwable){
        // Catching Throwable also turns coroutine cancellation into an error reply, so the
        // callback is always answered once.
        exception.wrapError()
    }
)
