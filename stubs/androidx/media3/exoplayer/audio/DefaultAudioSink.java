// Stand-in for Media3's androidx.media3.exoplayer.audio.DefaultAudioSink. No AudioTrack is created: written
// buffers are consumed at once and the playout position advances with the clock, up to the written duration.
package androidx.media3.exoplayer.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.AuxEffectInfo;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.analytics.PlayerId;
import java.nio.ByteBuffer;

public final class DefaultAudioSink implements AudioSink {
    /** Builds default sinks. */
    public static final class Builder {
        @Nullable private final Context context;
        private boolean enableFloatOutput;
        private boolean enableAudioTrackPlaybackParams;

        @Deprecated
        public Builder() {
            this.context = null;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEnableFloatOutput(boolean enable) { this.enableFloatOutput = enable; return this; }
        public Builder setEnableAudioTrackPlaybackParams(boolean enable) { this.enableAudioTrackPlaybackParams = enable; return this; }

        public DefaultAudioSink build() {
            return new DefaultAudioSink(this);
        }
    }

    private final boolean enableFloatOutput;
    @Nullable private Listener listener;
    @Nullable private PlayerId playerId;
    private Clock clock = Clock.DEFAULT;
    @Nullable private Format inputFormat;
    @Nullable private AudioSinkConfig config;
    private AudioAttributes audioAttributes = AudioAttributes.DEFAULT;
    @Nullable private AuxEffectInfo auxEffectInfo;
    @Nullable private AudioDeviceInfo preferredDevice;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private boolean skipSilenceEnabled;
    private int audioSessionId = C.AUDIO_SESSION_ID_UNSET;
    private boolean tunneling;
    private int offloadMode = OFFLOAD_MODE_DISABLED;
    private float volume = 1f;
    private long outputStreamOffsetUs;
    private boolean startMediaTimeUsNeedsSync;
    private long startMediaTimeUs = C.TIME_UNSET;
    private long writtenDurationUs;
    private boolean playing;
    private long playStartRealtimeMs;
    private long playedBeforeStartUs;
    private boolean handledEndOfStream;

    private DefaultAudioSink(Builder builder) {
        this.enableFloatOutput = builder.enableFloatOutput;
    }

    @Override public void setListener(Listener listener) { this.listener = listener; }
    @Override public void setPlayerId(@Nullable PlayerId playerId) { this.playerId = playerId; }
    @Override public void setClock(Clock clock) { this.clock = clock; }

    @Override
    public boolean supportsFormat(Format format) {
        return getFormatSupport(format) != SINK_FORMAT_UNSUPPORTED;
    }

    @Override
    public int getFormatSupport(Format format) {
        if (MimeTypes.AUDIO_RAW.equals(format.sampleMimeType)) {
            if (!Util.isEncodingLinearPcm(format.pcmEncoding)) return SINK_FORMAT_UNSUPPORTED;
            return format.pcmEncoding == C.ENCODING_PCM_16BIT || (enableFloatOutput && format.pcmEncoding == C.ENCODING_PCM_FLOAT)
                    ? SINK_FORMAT_SUPPORTED_DIRECTLY : SINK_FORMAT_SUPPORTED_WITH_TRANSCODING;
        }
        // Any non-PCM format is unsupported here without consulting device capabilities; Media3
        // reports encoded formats as directly supported when passthrough or offload playback is
        // available.
        return SINK_FORMAT_UNSUPPORTED;
    }

    @Override
    public long getCurrentPositionUs(boolean sourceEnded) {
        if (inputFormat == null || startMediaTimeUs == C.TIME_UNSET) return CURRENT_POSITION_NOT_SET;
        long playedUs = playedBeforeStartUs;
        if (playing) {
            playedUs += Util.getMediaDurationForPlayoutDuration((clock.elapsedRealtime() - playStartRealtimeMs) * 1000,
                    playbackParameters.speed);
        }
        return startMediaTimeUs + Math.min(playedUs, writtenDurationUs);
    }

    @Override
    public void configure(AudioSinkConfig config) throws ConfigurationException {
        // An unsupported format is rejected only when its MIME type is not audio, so encoded audio
        // configures without error here, where Media3 throws when it cannot set up passthrough for
        // it.
        if (getFormatSupport(config.format) == SINK_FORMAT_UNSUPPORTED && !MimeTypes.isAudio(config.format.sampleMimeType)) {
            throw new ConfigurationException("Unsupported format", config.format);
        }
        this.config = config;
        this.inputFormat = config.format;
    }

    @Override
    public void play() {
        if (!playing) {
            playing = true;
            playStartRealtimeMs = clock.elapsedRealtime();
        }
    }

    @Override
    public void handleDiscontinuity() {
        startMediaTimeUsNeedsSync = true;
    }

    @Override
    public boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount)
            throws InitializationException, WriteException {
        Format format = inputFormat;
        if (format == null) throw new IllegalStateException("not configured");
        if (startMediaTimeUs == C.TIME_UNSET || startMediaTimeUsNeedsSync) {
            if (startMediaTimeUs == C.TIME_UNSET) {
                startMediaTimeUs = Math.max(0, presentationTimeUs - outputStreamOffsetUs);
            } else if (listener != null) {
                listener.onPositionDiscontinuity();
            }
            startMediaTimeUsNeedsSync = false;
        }
        int bytes = buffer.remaining();
        if (MimeTypes.AUDIO_RAW.equals(format.sampleMimeType) && format.sampleRate > 0 && format.channelCount > 0) {
            int frameSize = Util.getPcmFrameSize(format.pcmEncoding, format.channelCount);
            writtenDurationUs += Util.sampleCountToDurationUs(bytes / frameSize, format.sampleRate);
        }
        // Every buffer is consumed whole and true is returned, so callers never see the false that
        // Media3 gives while its AudioTrack has no room.
        buffer.position(buffer.limit());
        return true;
    }

    @Override
    public void playToEndOfStream() {
        handledEndOfStream = true;
    }

    @Override
    public boolean isEnded() {
        return inputFormat == null || (handledEndOfStream && !hasPendingData());
    }

    @Override
    public boolean hasPendingData() {
        long position = getCurrentPositionUs(false);
        return position != CURRENT_POSITION_NOT_SET && position < startMediaTimeUs + writtenDurationUs;
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        if (playing) {
            playedBeforeStartUs += Util.getMediaDurationForPlayoutDuration(
                    (clock.elapsedRealtime() - playStartRealtimeMs) * 1000, this.playbackParameters.speed);
            playStartRealtimeMs = clock.elapsedRealtime();
        }
        this.playbackParameters = playbackParameters;
    }

    @Override public PlaybackParameters getPlaybackParameters() { return playbackParameters; }

    @Override
    public void setSkipSilenceEnabled(boolean skipSilenceEnabled) {
        this.skipSilenceEnabled = skipSilenceEnabled;
        if (listener != null) listener.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override public void setAudioAttributes(AudioAttributes audioAttributes) { this.audioAttributes = audioAttributes; }
    @Nullable @Override public AudioAttributes getAudioAttributes() { return audioAttributes; }
    @Override public void setAudioSessionId(int audioSessionId) { this.audioSessionId = audioSessionId; }
    @Override public void setAuxEffectInfo(AuxEffectInfo auxEffectInfo) { this.auxEffectInfo = auxEffectInfo; }
    @Override public void setPreferredDevice(@Nullable AudioDeviceInfo audioDeviceInfo) { this.preferredDevice = audioDeviceInfo; }
    @Override public void setOutputStreamOffsetUs(long outputStreamOffsetUs) { this.outputStreamOffsetUs = outputStreamOffsetUs; }
    /**
     * A fixed 250 ms once configured, where Media3 derives the value from the AudioTrack's buffer
     * size.
     */
    @Override public long getAudioTrackBufferSizeUs() { return inputFormat == null ? C.TIME_UNSET : 250_000; }
    @Override public void enableTunnelingV21() { tunneling = true; }
    @Override public void disableTunneling() { tunneling = false; }
    @Override public void setOffloadMode(int offloadMode) { this.offloadMode = offloadMode; }
    /**
     * Both values are ignored; Media3 passes them to an offloaded AudioTrack when gapless offload
     * is enabled.
     */
    @Override public void setOffloadDelayPadding(int delayInFrames, int paddingInFrames) {}
    @Override public void setVolume(float volume) { this.volume = volume; }

    @Override
    public void pause() {
        if (playing) {
            playedBeforeStartUs += Util.getMediaDurationForPlayoutDuration(
                    (clock.elapsedRealtime() - playStartRealtimeMs) * 1000, playbackParameters.speed);
            playing = false;
        }
    }

    @Override
    public void flush() {
        startMediaTimeUs = C.TIME_UNSET;
        startMediaTimeUsNeedsSync = false;
        writtenDurationUs = 0;
        playedBeforeStartUs = 0;
        playStartRealtimeMs = clock.elapsedRealtime();
        handledEndOfStream = false;
    }

    @Override
    public void reset() {
        flush();
        playing = false;
        inputFormat = null;
        config = null;
    }

    @Override
    public void release() {}
}
