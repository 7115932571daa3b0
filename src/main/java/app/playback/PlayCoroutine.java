/*
 * Starts playback on an FfmpegPlayer: records the start position and time, marks the player and
 * audio sink as playing, starts the AudioTrack, publishes PLAYING and calls ensureStarted. invoke
 * builds a fresh instance and runs it directly; the body never suspends, so its return value is
 * not needed.
 */
package app.playback;

import android.media.AudioTrack;
import app.android.protocol.PlaybackStatus;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import java.util.Set;

public final class PlayCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FfmpegPlayer player;

    public PlayCoroutine(FfmpegPlayer ffmpegPlayer, Continuation continuation) {
        super(2, continuation);
        this.player = ffmpegPlayer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((PlayCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PlayCoroutine(this.player, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        FfmpegPlayer ffmpegPlayer = this.player;
        Set set = FfmpegPlayer.supportedCodecs;
        // The current position becomes the new base, and playStartNanos uses nanoTime, a monotonic
        // clock unaffected by wall-clock changes.
        ffmpegPlayer.lastSeekPositionMs = ffmpegPlayer.getCurrentPositionMs();
        this.player.playStartNanos = System.nanoTime();
        this.player.playing = true;
        SoftwareAudioOutput softwareAudioOutput = this.player.audioSink;
        // Without an audio sink only the player is started; a sink without a track only gets its
        // flag set.
        if (softwareAudioOutput != null) {
            softwareAudioOutput.playing = true;
            AudioTrack audioTrack = softwareAudioOutput.track;
            if (audioTrack != null) {
                audioTrack.play();
                // The head position is captured right after play() on the same track.
                softwareAudioOutput.captureHeadPosition(audioTrack);
            }
        }
        // PLAYING is published before ensureStarted runs.
        FfmpegPlayer.publishStatus(this.player, PlaybackStatus.PLAYING, true);
        FfmpegPlayer.ensureStarted(this.player);
        return Unit.INSTANCE;
    }
}
