package app.playback;

import app.android.protocol.PlaybackStatus;

/** Seeks the player and republishes its status as playing or paused. */
public final class SeekCoroutine extends E2.i_2 implements M2.p_2 {
  public final long positionMs;
  public final FfmpegPlayer player;

  public SeekCoroutine(long positionMs, FfmpegPlayer player, C2.d_2 completion) {
    super(2, completion);
    this.positionMs = positionMs;
    this.player = player;
  }

  @Override
  public final Object e(Object scope, Object completion) {
    X2.x_2 coroutineScope = (X2.x_2) scope;
    SeekCoroutine block = (SeekCoroutine) f((C2.d_2) completion, coroutineScope);
    y2.h_2 unit = y2.h_2.a;
    block.i(unit);
    return unit;
  }

  @Override
  public final C2.d_2 f(C2.d_2 completion, Object value) {
    return new SeekCoroutine(this.positionMs, player, completion);
  }

  @Override
  public final Object i(Object result) {
    o3.l_2.a0(result);
    long position = this.positionMs;
    // A negative position is clamped to 0 before converting ms to µs; for example 2500 ms becomes
    // 2500000 µs.
    long positionUs = (position < 0L ? 0L : position) * 1000;
    FfmpegPlayer.seekToPosition(this.player, positionUs);
    FfmpegPlayer player = this.player;
    // Status is republished after every seek, so listeners see PLAYING or PAUSED even if it was
    // already set.
    FfmpegPlayer.publishStatus(player, player.playWhenReady ? PlaybackStatus.PLAYING : PlaybackStatus.PAUSED, true);
    return y2.h_2.a;
  }
}
