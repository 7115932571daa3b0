package app.playback;

import android.media.AudioTrack;

import app.android.protocol.PlaybackMode;
import app.android.protocol.VideoConstraintsMessage;

import java.util.List;
import java.util.Set;

/**
 * Snapshots playback state into a RestorePoint, then pauses playback.
 */
public final class RestorePointCollector extends E2.i_2 implements M2.p_2 {
    public final AudioPlayer player;

    public RestorePointCollector(AudioPlayer audioPlayer, C2.d_2 continuation) {
        super(2, continuation);
        this.player = audioPlayer;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        X2.x_2 scope = (X2.x_2) obj;
        return ((RestorePointCollector) f((C2.d_2) obj2, scope)).i(y2.h_2.a);
    }

    @Override
    public final C2.d_2 f(C2.d_2 continuation, Object obj) {
        return new RestorePointCollector(this.player, continuation);
    }

    @Override
    public final Object i(Object obj) {
        o3.l_2.a0(obj);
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
            videoTrackIds = a.a_2.U("ffmpeg-video-" + videoTrack.id);
        } else {
            videoTrackIds = null;
        }
        List selectedVideoTracks = videoTrackIds == null ? z2.p_2.k_3 : videoTrackIds;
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
