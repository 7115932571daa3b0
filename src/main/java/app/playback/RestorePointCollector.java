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

/**
 * Snapshots playback state into a RestorePoint, then pauses playback.
 */
public final class RestorePointCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AudioPlayer player;

    public RestorePointCollector(AudioPlayer audioPlayer, Continuation continuation) {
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
        AudioPlayer audioPlayer = this.player;
        Set supportedCodecs = AudioPlayer.supportedCodecs;
        // The position is converted from microseconds to milliseconds, truncating, so 12,345,678
        // us becomes 12,345 ms.
        long positionMs = audioPlayer.currentPositionUs() / 1000;
        boolean liveEdge = audioPlayer.source.mode == PlaybackMode.LIVE;
        boolean playbackIntended = audioPlayer.playing;
        TrackInfo audioTrack = this.player.audioTrack;
        // Track ids are prefixed "ffmpeg-audio-" and "ffmpeg-video-"; with no video track the list
        // is empty, never null.
        String selectedAudioTrack = audioTrack != null ? k.g_2.h("ffmpeg-audio-", audioTrack.id) : null;
        TrackInfo videoTrack = this.player.videoTrack;
        List videoTrackIds;
        if (videoTrack != null) {
            videoTrackIds = CollectionsKt.listOf("ffmpeg-video-" + videoTrack.id);
        } else {
            videoTrackIds = null;
        }
        List selectedVideoTracks = videoTrackIds == null ? EmptyList.INSTANCE : videoTrackIds;
        double speed = audioPlayer.speed;
        double volume = audioPlayer.volume;
        VideoConstraintsMessage videoConstraints = audioPlayer.options.videoConstraints;
        RestorePoint restorePoint = new RestorePoint(positionMs, liveEdge, playbackIntended, selectedAudioTrack, selectedVideoTracks,
                speed, volume, videoConstraints.maxWidth, videoConstraints.maxHeight, videoConstraints.maxBitrate,
                new VideoSelection(null, 7), null);
        // Pausing happens after the snapshot, so playbackIntended records the state before the
        // pause.
        this.player.playing = false;
        AudioOutput audioOutput = this.player.audioSink;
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
