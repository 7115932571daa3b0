package app.playback;

import app.android.protocol.VideoGeometryMessage;

import java.util.LinkedHashMap;

public final class TimelineSeekHandler extends N2.h_2 implements M2.q_2 {
    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        VideoGeometryMessage videoGeometryMessage = (VideoGeometryMessage) obj2;
        LoadRequest loadRequest = (LoadRequest) obj3;
        PlaybackSession playbackSession = (PlaybackSession) this.l;
        LinkedHashMap linkedHashMap = playbackSession.pendingTrackMap;
        // Updates are ignored once the session is disposed, closing or stopping.
        if (!playbackSession.isDisposed && !playbackSession.isClosing && !playbackSession.isStopping) {
            // A null period key clears pending entries and drops the published track info, but
            // only when a manifest state exists.
            if (obj == null) {
                linkedHashMap.clear();
                if (playbackSession.manifestState != null) {
                    playbackSession.lastTrackInfo = null;
                    playbackSession.trackDetails = null;
                    playbackSession.publishState();
                }
            } else {
                M.H_2 exoPlayer = playbackSession.exoPlayer;
                if (exoPlayer == null) {
                    N2.j_2.j("exoPlayer");
                    throw null;
                }
                E.a0_2 timeline = exoPlayer.t();
                N2.j_2.d("getCurrentTimeline(...)", timeline);
                // On an empty timeline the update is applied at once.
                if (!timeline.p()) {
                    int periodIndex = timeline.b(obj);
                    M.H_2 currentPlayer = playbackSession.exoPlayer;
                    if (currentPlayer == null) {
                        N2.j_2.j("exoPlayer");
                        throw null;
                    }
                    // An update for a later period is queued until that period plays; one for an
                    // earlier period is dropped.
                    if (periodIndex != currentPlayer.q()) {
                        M.H_2 latestPlayer = playbackSession.exoPlayer;
                        if (latestPlayer == null) {
                            N2.j_2.j("exoPlayer");
                            throw null;
                        }
                        if (periodIndex > latestPlayer.q()) {
                            linkedHashMap.put(obj, new y2.b_2(videoGeometryMessage, loadRequest));
                        }
                        return y2.h_2.a;
                    }
                }
                // Applying an update removes any queued entry for the same key, so it is not
                // applied twice.
                linkedHashMap.remove(obj);
                playbackSession.lastTrackInfo = videoGeometryMessage;
                playbackSession.trackDetails = loadRequest;
                playbackSession.publishState();
            }
        }
        return y2.h_2.a;
    }

    public TimelineSeekHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int extra) {
        super(arity, receiver, owner, name, signature, flags, extra);
    }
}
