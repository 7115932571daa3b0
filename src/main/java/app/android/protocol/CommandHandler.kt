package app.android.protocol

import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Routes a channel message to the API call chosen by index; the suspending calls are launched on the main dispatcher.
class CommandHandler(val api:PlayerApi,val index:Int):BasicMessageChannel.MessageHandler<Any?>{override fun onMessage(message:Any?,reply:BasicMessageChannel.Reply<Any?>){
// Casts on the message and its first element happen outside the try, so a malformed message throws
// to the caller of onMessage instead of being wrapped as an error reply.
when(index){
// Non-suspending calls reply before onMessage returns. Success is a one-element list holding null,
// and any Throwable from the call becomes PigeonUtils.wrapError's list, so exactly one reply is sent
// per message.
0->{val args=message as List<Any?>;val command=args[0]as AndroidSessionCommand;var wrapped:List<Any?>;try{api.pause(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}
// Suspending calls run in a fresh scope on the main dispatcher; onMessage returns at once, and the
// reply is sent later from the main thread.
13->{val args=message as List<Any?>;val request=args[0]as AndroidLoadRequest;CoroutineScope(Dispatchers.Main).launch{var wrapped:List<Any?>;try{val result=api.load(request)
wrapped=listOf<Any?>(result)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}}
2->{val args=message as List<Any?>;val command=args[0]as AndroidSessionCommand;CoroutineScope(Dispatchers.Main).launch{var wrapped:List<Any?>;try{api.seekToLiveEdge(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}}
1->{val args=message as List<Any?>;val command=args[0]as AndroidSeekCommand;var wrapped:List<Any?>;try{api.seekTo(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}
3->{val args=message as List<Any?>;val command=args[0]as AndroidSpeedCommand;var wrapped:List<Any?>;try{api.setPlaybackSpeed(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}
4->{val args=message as List<Any?>;val command=args[0]as TrackCommand;CoroutineScope(Dispatchers.Main).launch{var wrapped:List<Any?>;try{api.selectAudioTrack(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}}
5->{val args=message as List<Any?>;val command=args[0]as VideoTrackCommand;CoroutineScope(Dispatchers.Main).launch{var wrapped:List<Any?>;try{api.selectVideoTrack(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}}
// No arguments are read here, so the message content is ignored.
6->{var wrapped:List<Any?>;try{api.attach()
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}
7->{val args=message as List<Any?>;val command=args[0]as VideoConstraintsCommand;CoroutineScope(Dispatchers.Main).launch{var wrapped:List<Any?>;try{api.setVideoConstraints(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}}
8->{val args=message as List<Any?>;val mode=args[0]as LivePlaybackModeCommand;CoroutineScope(Dispatchers.Main).launch{var wrapped:List<Any?>;try{val result=api.setLivePlaybackMode(mode)
wrapped=listOf<Any?>(result)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}}
9->{val args=message as List<Any?>;val volume=args[0]as Double;var wrapped:List<Any?>;try{api.setVolume(volume)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}
// stop reads no arguments; like the other calls without a value, it replies a one-element list
// holding null.
10->{CoroutineScope(Dispatchers.Main).launch{var wrapped:List<Any?>;try{api.stop()
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}}
11->{CoroutineScope(Dispatchers.Main).launch{var wrapped:List<Any?>;try{api.dispose()
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}}
12->{val args=message as List<Any?>;val request=args[0]as AndroidAssessRequest;var wrapped:List<Any?>;try{val result=api.assess(request)
// Every index not matched above, including negative ones and any above 13, falls through to
// play, so a new call must get its own branch.
wrapped=listOf<Any?>(result)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)};else->{val args=message as List<Any?>;val command=args[0]as AndroidSessionCommand;CoroutineScope(Dispatchers.Main).launch{var wrapped:List<Any?>;try{api.play(command)
wrapped=listOf<Any?>(null)}catch(exception:Throwable){wrapped=PigeonUtils.wrapError(exception)};reply.reply(wrapped)}}}
}}
