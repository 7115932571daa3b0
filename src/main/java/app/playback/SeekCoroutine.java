/*
 * Coroutine body that seeks a FfmpegPlayer to a millisecond position, then republishes PLAYING or
 * PAUSED from the player's playing flag. create copies the position and player into a fresh
 * instance, and invoke runs that instance's body at once on the calling thread.
 */
package app.playback;

import app.android.protocol.PlaybackStatus;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Seeks the player and republishes its status as playing or paused. */
public final class SeekCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
  public final long positionMs;
  public final FfmpegPlayer player;

  public SeekCoroutine(long positionMs, FfmpegPlayer player, Continuation completion) {
    super(2, completion);
    this.positionMs = positionMs;
    this.player = player;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    CoroutineScope coroutineScope = (CoroutineScope) scope;
    SeekCoroutine block = (SeekCoroutine) create(coroutineScope, (Continuation) completion);
    block.invokeSuspend(Unit.INSTANCE);
    return Unit.INSTANCE;
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    return new SeekCoroutine(this.positionMs, player, completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    // Rethrows if the coroutine was resumed with a failure.
    ResultKt.throwOnFailure(result);
    long position = this.positionMs;
    // Negative positions clamp to 0 before conversion to microseconds, e.g. -250 ms becomes 0 and
    // 1500 ms becomes 1,500,000.
    long positionUs = (position < 0L ? 0L : position) * 1000;
    FfmpegPlayer.seekToPosition(this.player, positionUs);
    FfmpegPlayer player = this.player;
    FfmpegPlayer.publishStatus(player, player.playing ? PlaybackStatus.PLAYING : PlaybackStatus.PAUSED, true);
    return Unit.INSTANCE;
  }
}
