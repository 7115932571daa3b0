// Stand-in for Media3's androidx.media3.exoplayer.audio.AudioSink (the configure(AudioSinkConfig) form).
package androidx.media3.exoplayer.audio;

import android.media.AudioDeviceInfo;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.AuxEffectInfo;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import java.nio.ByteBuffer;
import java.util.Objects;

public interface AudioSink {
    long CURRENT_POSITION_NOT_SET = Long.MIN_VALUE;

    int SINK_FORMAT_SUPPORTED_DIRECTLY = 2;
    int SINK_FORMAT_SUPPORTED_WITH_TRANSCODING = 1;
    int SINK_FORMAT_UNSUPPORTED = 0;

    /**
     * Only the disabled offload mode is defined here, while Media3 also defines constants for
     * enabling offload.
     */
    int OFFLOAD_MODE_DISABLED = 0;

    /** Receives sink events. */
    interface Listener {
        /**
         * This listener offers fewer callbacks than Media3's, which adds default methods such as
         * onPositionAdvancing and onOffloadBufferEmptying.
         */
        void onPositionDiscontinuity();

        void onUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled);

        default void onAudioSinkError(Exception audioSinkError) {}
    }

    /** The configuration of the sink's input. */
    final class AudioSinkConfig {
        /** Builds sink configurations. */
        public static final class Builder {
            private Format format;
            @Nullable private MediaSource.MediaPeriodId mediaPeriodId;
            private Timeline timeline = Timeline.EMPTY;
            @Nullable private int[] outputChannels;
            private int specifiedBufferSize;

            public Builder(Format format) {
                this.format = format;
            }

            private Builder(AudioSinkConfig config) {
                format = config.format;
                mediaPeriodId = config.mediaPeriodId;
                timeline = config.timeline;
                outputChannels = config.outputChannels;
                specifiedBufferSize = config.specifiedBufferSize;
            }

            public Builder setFormat(Format format) { this.format = format; return this; }
            public Builder setMediaPeriodId(@Nullable MediaSource.MediaPeriodId id) { this.mediaPeriodId = id; return this; }
            public Builder setTimeline(Timeline timeline) { this.timeline = timeline; return this; }
            public Builder setOutputChannels(@Nullable int[] outputChannels) { this.outputChannels = outputChannels; return this; }

            public AudioSinkConfig build() { return new AudioSinkConfig(this); }
        }

        public final Format format;
        @Nullable public final MediaSource.MediaPeriodId mediaPeriodId;
        public final Timeline timeline;
        @Nullable public final int[] outputChannels;
        @Deprecated public final int specifiedBufferSize;

        private AudioSinkConfig(Builder b) {
            format = b.format;
            mediaPeriodId = b.mediaPeriodId;
            timeline = b.timeline;
            outputChannels = b.outputChannels;
            specifiedBufferSize = b.specifiedBufferSize;
        }

        public Builder buildUpon() { return new Builder(this); }

        @Override
        public boolean equals(@Nullable Object o) {
            if (!(o instanceof AudioSinkConfig)) return false;
            AudioSinkConfig c = (AudioSinkConfig) o;
            return format.equals(c.format) && Objects.equals(mediaPeriodId, c.mediaPeriodId) && timeline.equals(c.timeline)
                    && java.util.Arrays.equals(outputChannels, c.outputChannels) && specifiedBufferSize == c.specifiedBufferSize;
        }

        @Override
        public int hashCode() { return Objects.hash(format, mediaPeriodId, specifiedBufferSize); }
    }

    /** Thrown when configuring fails. */
    final class ConfigurationException extends Exception {
        public final Format format;

        public ConfigurationException(Throwable cause, Format format) {
            super(cause);
            this.format = format;
        }

        public ConfigurationException(String message, Format format) {
            super(message);
            this.format = format;
        }
    }

    /** Thrown when the output cannot be initialized. */
    final class InitializationException extends Exception {
        public final int audioTrackState;
        public final boolean isRecoverable;
        public final Format format;

        public InitializationException(int audioTrackState, int sampleRate, int channelConfig, int bufferSize, Format format,
                                       boolean isRecoverable, @Nullable Exception audioTrackException) {
            super("AudioTrack init failed " + audioTrackState, audioTrackException);
            this.audioTrackState = audioTrackState;
            this.isRecoverable = isRecoverable;
            this.format = format;
        }
    }

    /** Thrown when writing fails. */
    final class WriteException extends Exception {
        public final int errorCode;
        public final boolean isRecoverable;
        public final Format format;

        public WriteException(int errorCode, Format format, boolean isRecoverable) {
            super("AudioTrack write failed: " + errorCode);
            this.isRecoverable = isRecoverable;
            this.errorCode = errorCode;
            this.format = format;
        }
    }

    void setListener(Listener listener);

    default void setPlayerId(@Nullable PlayerId playerId) {}

    default void setClock(Clock clock) {}

    boolean supportsFormat(Format format);

    int getFormatSupport(Format format);

    default AudioOffloadSupport getFormatOffloadSupport(Format format) {
        return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
    }

    long getCurrentPositionUs(boolean sourceEnded);

    void configure(AudioSinkConfig config) throws ConfigurationException;

    void play();

    void handleDiscontinuity();

    boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount)
            throws InitializationException, WriteException;

    void playToEndOfStream() throws WriteException;

    boolean isEnded();

    boolean hasPendingData();

    void setPlaybackParameters(PlaybackParameters playbackParameters);

    PlaybackParameters getPlaybackParameters();

    void setSkipSilenceEnabled(boolean skipSilenceEnabled);

    void setAudioAttributes(AudioAttributes audioAttributes);

    @Nullable
    default AudioAttributes getAudioAttributes() { return null; }

    void setAudioSessionId(int audioSessionId);

    void setAuxEffectInfo(AuxEffectInfo auxEffectInfo);

    default void setPreferredDevice(@Nullable AudioDeviceInfo audioDeviceInfo) {}

    default void setOutputStreamOffsetUs(long outputStreamOffsetUs) {}

    default long getAudioTrackBufferSizeUs() { return C.TIME_UNSET; }

    void enableTunnelingV21();

    void disableTunneling();

    default void setOffloadMode(int offloadMode) {}

    default void setOffloadDelayPadding(int delayInFrames, int paddingInFrames) {}

    void setVolume(float volume);

    void pause();

    void flush();

    void reset();

    default void release() {}
}
