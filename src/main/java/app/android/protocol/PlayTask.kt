package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel

internal suspend fun PlayTask(api: PlayerApi,command:AndroidSessionCommand,callback:BasicMessageChannel.Reply<Any?>)=callback.reply(
    try{
        // The reply is sent only after play returns, so success means it completed.
        api.play(command)
        // A void success: a one-element list holding null.
        null.wrapResult()
    }catch(exception:Throwable){
        // Any Throwable becomes an error reply rather than escaping.
        exception.wrapError()
    }
)
