package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Routes a channel message to the API call chosen by index; the suspending calls are launched on the main dispatcher.
class CommandHandler(val api:PlayerApi,val index:Int):BasicMessageChannel.MessageHandler<Any?>{override fun onMessage(message:Any?,reply:BasicMessageChannel.Reply<Any?>){
// Casts on the message and its first element happen outside the try, so a malformed message throws
// to the caller of handle instead of being wrapped as an error reply.
when(index){
// Non-suspending calls reply before handle returns. Success is a one-element list holding null,
// and any Throwable from the call becomes ChunkWriter's error list, so exactly one reply is sent
// per message.
0->{val args=message as List<Any?>;val command=args[0]as AndroidSessionCommand;var wrapped:List<Any?>;try{api.sessionCommand(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}
// Suspending calls run in a fresh scope on the main dispatcher; handle returns at once, and the
// reply is sent later from the main thread.
13->{val args=message as List<Any?>;val request=args[0]as AndroidLoadRequest;val dispatcher=Dispatchers.Main;CoroutineScope(dispatcher).launch{var wrapped:List<Any?>;try{val result=api.load(request)
wrapped=listOf<Any?>(result)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}}
2->{val args=message as List<Any?>;val command=args[0]as AndroidSessionCommand;val dispatcher=Dispatchers.Main;CoroutineScope(dispatcher).launch{var wrapped:List<Any?>;try{api.sessionStop(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}}
1->{val args=message as List<Any?>;val command=args[0]as AndroidSeekCommand;var wrapped:List<Any?>;try{api.seek(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}
3->{val args=message as List<Any?>;val command=args[0]as AndroidSpeedCommand;var wrapped:List<Any?>;try{api.speed(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}
4->{val args=message as List<Any?>;val command=args[0]as AndroidTrackCommand;val dispatcher=Dispatchers.Main;CoroutineScope(dispatcher).launch{var wrapped:List<Any?>;try{api.trackCommand(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}}
5->{val args=message as List<Any?>;val command=args[0]as AndroidVideoTrackCommand;val dispatcher=Dispatchers.Main;CoroutineScope(dispatcher).launch{var wrapped:List<Any?>;try{api.videoTrackCommand(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}}
// No arguments are read here, so the message content is ignored.
6->{var wrapped:List<Any?>;try{api.attach()
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}
7->{val args=message as List<Any?>;val command=args[0]as AndroidVideoConstraintsCommand;val dispatcher=Dispatchers.Main;CoroutineScope(dispatcher).launch{var wrapped:List<Any?>;try{api.videoConstraintsCommand(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}}
8->{val args=message as List<Any?>;val mode=args[0]as AndroidLivePlaybackModeCommand;val dispatcher=Dispatchers.Main;CoroutineScope(dispatcher).launch{var wrapped:List<Any?>;try{api.livePlaybackModeCommand(mode)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}}
9->{val args=message as List<Any?>;val volume=args[0]as Double;var wrapped:List<Any?>;try{api.volume(volume)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}
// The current state, like the load and assess results, travels as the single element of the reply
// list.
10->{val dispatcher=Dispatchers.Main;CoroutineScope(dispatcher).launch{var wrapped:List<Any?>;try{val result=api.currentState()
wrapped=listOf<Any?>(result)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}}
11->{val dispatcher=Dispatchers.Main;CoroutineScope(dispatcher).launch{var wrapped:List<Any?>;try{api.resetPlayer()
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}}
12->{val args=message as List<Any?>;val request=args[0]as AndroidAssessRequest;var wrapped:List<Any?>;try{val result=api.assess(request)
// Every index not matched above, including negative ones and any above 13, falls through to
// sessionFlush, so a new call must get its own branch.
wrapped=listOf<Any?>(result)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)};else->{val args=message as List<Any?>;val command=args[0]as AndroidSessionCommand;val dispatcher=Dispatchers.Main;CoroutineScope(dispatcher).launch{var wrapped:List<Any?>;try{api.sessionFlush(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=ChunkWriter.wrapError(exception)};reply.reply(wrapped)}}}
}}
