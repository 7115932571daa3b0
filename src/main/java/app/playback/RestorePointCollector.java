/*
 * A suspend lambda that snapshots an FfmpegPlayer into a RestorePoint and then pauses it.
 * invokeSuspend first reads the position, mode, play flag, chosen streams, speed, volume and video
 * caps and builds the point. It then clears the playing flags on the player and its audio output
 * and pauses the AudioTrack, and finally returns the point. It has no suspension points, so it
 * completes in one call.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import android.media.AudioTrack;

import app.android.protocol.PlaybackMode;
import app.android.protocol.VideoConstraintsMessage;

import java.util.List;
import java.util.Set;

public final class RestorePointCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FfmpegPlayer player;

    public RestorePointCollector(FfmpegPlayer audioPlayer, Continuation continuation) {
        super(2, continuation);
        this.player = audioPlayer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        return ((RestorePointCollector) create(scope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RestorePointCollector(this.player, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        FfmpegPlayer audioPlayer = this.player;
        Set supportedCodecs = FfmpegPlayer.supportedCodecs;
        // The player's position reading is divided by 1000 before it is stored; a reading of
        // 5,000,000 stores 5000.
        long positionMs = audioPlayer.getCurrentPositionMs() / 1000;
        boolean liveEdge = audioPlayer.playbackConfig.intent == PlaybackMode.LIVE;
        boolean playbackIntended = audioPlayer.playing;
        StreamInfo audioTrack = this.player.audioFormat;
        // Track ids are ffmpeg-audio- or ffmpeg-video- plus the stream index, so index 2 gives
        // ffmpeg-audio-2. No audio stream gives null, and no video stream gives an empty list.
        String selectedAudioTrack = audioTrack != null ? "ffmpeg-audio-" + audioTrack.index : null;
        StreamInfo videoTrack = this.player.videoFormat;
        List videoTrackIds;
        if (videoTrack != null) {
            videoTrackIds = CollectionsKt.listOf("ffmpeg-video-" + videoTrack.index);
        } else {
            videoTrackIds = null;
        }
        List selectedVideoTracks = videoTrackIds == null ? EmptyList.INSTANCE : videoTrackIds;
        double speed = audioPlayer.playbackSpeed;
        double volume = audioPlayer.volume;
        VideoConstraintsMessage videoConstraints = audioPlayer.mediaItem.videoConstraints;
        RestorePoint restorePoint = new RestorePoint(positionMs, liveEdge, playbackIntended, selectedAudioTrack, selectedVideoTracks,
                speed, volume, videoConstraints.maxWidth, videoConstraints.maxHeight, videoConstraints.maxBitrate,
                new FixedVideoState(null, 7), null);
        // The point is built before pausing, so playbackIntended records the play state from
        // before this call.
        this.player.playing = false;
        SoftwareAudioOutput audioOutput = this.player.audioSink;
        if (audioOutput != null) {
            audioOutput.playing = false;
            AudioTrack track = audioOutput.track;
            if (track != null) {
                track.pause();
            }
        }
        return restorePoint;
    }
}
