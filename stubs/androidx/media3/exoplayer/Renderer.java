// Stand-in for Media3's androidx.media3.exoplayer.Renderer.
package androidx.media3.exoplayer;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SampleStream;

public interface Renderer extends RendererCapabilities {
    int MSG_SET_VIDEO_OUTPUT = 1;
    int MSG_SET_VOLUME = 2;
    int MSG_SET_AUDIO_ATTRIBUTES = 3;
    int MSG_SET_AUX_EFFECT_INFO = 6;
    int MSG_SET_SKIP_SILENCE_ENABLED = 9;
    int MSG_SET_AUDIO_SESSION_ID = 10;

    int STATE_DISABLED = 0;
    int STATE_ENABLED = 1;
    int STATE_STARTED = 2;

    @Override
    String getName();

    @Override
    int getTrackType();

    RendererCapabilities getCapabilities();

    void init(int index, PlayerId playerId, Clock clock);

    int getState();

    void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream, long positionUs, boolean joining,
                boolean mayRenderStartOfStream, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId mediaPeriodId)
            throws ExoPlaybackException;

    void start() throws ExoPlaybackException;

    void replaceStream(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs,
                       MediaSource.MediaPeriodId mediaPeriodId) throws ExoPlaybackException;

    @Nullable
    SampleStream getStream();

    void resetPosition(long positionUs) throws ExoPlaybackException;

    default void setPlaybackSpeed(float currentPlaybackSpeed, float targetPlaybackSpeed) throws ExoPlaybackException {}

    default void setTimeline(Timeline timeline) {}

    void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    boolean isReady();

    boolean isEnded();

    void stop();

    void disable();

    void reset();

    default void release() {}

    /** Delivers a player message (video output, volume, ...) to the renderer. */
    void handleMessage(int messageType, @Nullable Object message) throws ExoPlaybackException;
}
