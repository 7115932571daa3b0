// Stand-in for Media3's androidx.media3.exoplayer.BaseRenderer: state machine and the protected hooks.
package androidx.media3.exoplayer;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SampleStream;

public abstract class BaseRenderer implements Renderer, RendererCapabilities {
    private final int trackType;
    private final FormatHolder formatHolder = new FormatHolder();
    @Nullable private RendererConfiguration configuration;
    private int index;
    @Nullable private PlayerId playerId;
    @Nullable private Clock clock;
    private int state;
    @Nullable private SampleStream stream;
    @Nullable private Format[] streamFormats;
    private long streamOffsetUs;
    private long lastResetPositionUs;
    private long readingPositionUs = C.TIME_END_OF_SOURCE;
    private boolean streamIsFinal;
    private Timeline timeline = Timeline.EMPTY;
    @Nullable private MediaSource.MediaPeriodId mediaPeriodId;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    @Override public final int getTrackType() { return trackType; }
    @Override public final RendererCapabilities getCapabilities() { return this; }

    @Override
    public final void init(int index, PlayerId playerId, Clock clock) {
        this.index = index;
        this.playerId = playerId;
        this.clock = clock;
        onInit();
    }

    @Override public final int getState() { return state; }

    @Override
    public final void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream, long positionUs,
                             boolean joining, boolean mayRenderStartOfStream, long startPositionUs, long offsetUs,
                             MediaSource.MediaPeriodId mediaPeriodId) throws ExoPlaybackException {
        if (state != STATE_DISABLED) throw new IllegalStateException();
        this.configuration = configuration;
        state = STATE_ENABLED;
        onEnabled(joining, mayRenderStartOfStream);
        replaceStream(formats, stream, startPositionUs, offsetUs, mediaPeriodId);
        resetPosition(positionUs, joining);
    }

    @Override
    public final void start() throws ExoPlaybackException {
        if (state != STATE_ENABLED) throw new IllegalStateException();
        state = STATE_STARTED;
        onStarted();
    }

    @Override
    public final void replaceStream(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs,
                                    MediaSource.MediaPeriodId mediaPeriodId) throws ExoPlaybackException {
        // This stub only ever clears streamIsFinal and lacks Media3's setCurrentStreamFinal, so
        // this check cannot throw here.
        if (streamIsFinal) throw new IllegalStateException();
        this.stream = stream;
        this.streamFormats = formats;
        this.streamOffsetUs = offsetUs;
        this.mediaPeriodId = mediaPeriodId;
        if (readingPositionUs == C.TIME_END_OF_SOURCE) readingPositionUs = startPositionUs;
        onStreamChanged(formats, startPositionUs, offsetUs, mediaPeriodId);
    }

    @Nullable @Override public final SampleStream getStream() { return stream; }

    @Override
    public final void resetPosition(long positionUs) throws ExoPlaybackException {
        resetPosition(positionUs, false);
    }

    private void resetPosition(long positionUs, boolean joining) throws ExoPlaybackException {
        streamIsFinal = false;
        lastResetPositionUs = positionUs;
        readingPositionUs = positionUs;
        onPositionReset(positionUs, joining, true);
    }

    @Override
    public final void stop() {
        // Media3 throws IllegalStateException when stop is called outside STATE_STARTED; this stub
        // returns silently.
        if (state != STATE_STARTED) return;
        state = STATE_ENABLED;
        onStopped();
    }

    @Override
    public final void disable() {
        if (state != STATE_ENABLED) throw new IllegalStateException();
        formatHolder.clear();
        state = STATE_DISABLED;
        stream = null;
        streamFormats = null;
        streamIsFinal = false;
        onDisabled();
    }

    @Override
    public final void reset() {
        if (state != STATE_DISABLED) throw new IllegalStateException();
        formatHolder.clear();
        onReset();
    }

    @Override
    public final void release() {
        if (state != STATE_DISABLED) throw new IllegalStateException();
        onRelease();
    }

    @Override
    public final void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException {
        return ADAPTIVE_NOT_SUPPORTED;
    }

    @Override
    public void handleMessage(int messageType, @Nullable Object message) throws ExoPlaybackException {}

    protected void onInit() {}

    protected void onEnabled(boolean joining, boolean mayRenderStartOfStream) throws ExoPlaybackException {}

    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId mediaPeriodId)
            throws ExoPlaybackException {}

    protected void onPositionReset(long positionUs, boolean joining, boolean sampleStreamIsResetToKeyFrame)
            throws ExoPlaybackException {}

    protected void onStarted() throws ExoPlaybackException {}

    protected void onStopped() {}

    protected void onDisabled() {}

    protected void onReset() {}

    protected void onRelease() {}

    protected final FormatHolder getFormatHolder() { formatHolder.clear(); return formatHolder; }
    protected final int getIndex() { return index; }
    protected final PlayerId getPlayerId() { return playerId; }
    protected final Clock getClock() { return clock; }
    protected final Timeline getTimeline() { return timeline; }
    @Nullable protected final MediaSource.MediaPeriodId getMediaPeriodId() { return mediaPeriodId; }

    protected final ExoPlaybackException createRendererException(Throwable cause, @Nullable Format format, int errorCode) {
        // The format support is fixed at C.FORMAT_HANDLED here. Media3 derives it from
        // supportsFormat(format) when a format is given.
        return ExoPlaybackException.createForRenderer(cause, getName(), index, format,
                C.FORMAT_HANDLED, false, errorCode);
    }
}
