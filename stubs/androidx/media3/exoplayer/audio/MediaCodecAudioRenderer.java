// Stand-in for Media3's androidx.media3.exoplayer.audio.MediaCodecAudioRenderer: drives its AudioSink's
// lifecycle (configure, play, pause, flush, reset) without decoding.
package androidx.media3.exoplayer.audio;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.AuxEffectInfo;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.MediaSource;
import java.util.List;

public class MediaCodecAudioRenderer extends MediaCodecRenderer {
    private static final String TAG = "MediaCodecAudioRenderer";

    private final Context context;
    private final AudioRendererEventListener.EventDispatcher eventDispatcher;
    private final AudioSink audioSink;
    @Nullable private MediaSource.MediaPeriodId mediaPeriodId;

    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector) {
        this(context, mediaCodecSelector, null, null);
    }

    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector, @Nullable Handler eventHandler,
                                   @Nullable AudioRendererEventListener eventListener) {
        this(context, MediaCodecAdapter.Factory.DEFAULT, mediaCodecSelector, false, eventHandler, eventListener,
                new DefaultAudioSink.Builder(context).build());
    }

    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback,
                                   @Nullable Handler eventHandler, @Nullable AudioRendererEventListener eventListener,
                                   AudioSink audioSink) {
        this(context, MediaCodecAdapter.Factory.DEFAULT, mediaCodecSelector, enableDecoderFallback, eventHandler,
                eventListener, audioSink);
    }

    public MediaCodecAudioRenderer(Context context, MediaCodecAdapter.Factory codecAdapterFactory,
                                   MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback,
                                   @Nullable Handler eventHandler, @Nullable AudioRendererEventListener eventListener,
                                   AudioSink audioSink) {
        super(C.TRACK_TYPE_AUDIO, codecAdapterFactory, mediaCodecSelector, enableDecoderFallback, 44100);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.audioSink = audioSink;
        this.eventDispatcher = new AudioRendererEventListener.EventDispatcher(eventHandler, eventListener);
        audioSink.setListener(new AudioSink.Listener() {
            // The underrun and skip-silence callbacks are dropped in this stub, unlike Media3,
            // which passes both on to the audio renderer's event listener.
            @Override public void onPositionDiscontinuity() {}
            @Override public void onUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}
            @Override public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}
            @Override public void onAudioSinkError(Exception audioSinkError) { eventDispatcher.audioSinkError(audioSinkError); }
        });
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected int supportsFormat(MediaCodecSelector mediaCodecSelector, Format format) throws MediaCodecUtil.DecoderQueryException {
        if (!MimeTypes.isAudio(format.sampleMimeType)) return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
        if (MimeTypes.AUDIO_RAW.equals(format.sampleMimeType)) {
            return RendererCapabilities.create(audioSink.supportsFormat(format) ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_SUBTYPE);
        }
        return supportFlagsFor(getDecoderInfos(mediaCodecSelector, format, false), format);
    }

    @Override
    protected List<MediaCodecInfo> getDecoderInfos(MediaCodecSelector mediaCodecSelector, Format format, boolean requiresSecureDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getDecoderInfosSoftMatch(mediaCodecSelector, format, requiresSecureDecoder, false);
    }

    @Override
    protected boolean shouldUseBypass(Format format) {
        return MimeTypes.AUDIO_RAW.equals(format.sampleMimeType) && audioSink.supportsFormat(format);
    }

    @Override
    protected void onEnabled(boolean joining, boolean mayRenderStartOfStream) throws ExoPlaybackException {
        super.onEnabled(joining, mayRenderStartOfStream);
        eventDispatcher.enabled(decoderCounters);
        audioSink.setPlayerId(getPlayerId());
        audioSink.setClock(getClock());
    }

    @Override
    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId mediaPeriodId)
            throws ExoPlaybackException {
        super.onStreamChanged(formats, startPositionUs, offsetUs, mediaPeriodId);
        this.mediaPeriodId = mediaPeriodId;
        audioSink.setOutputStreamOffsetUs(offsetUs);
        if (formats.length > 0) eventDispatcher.inputFormatChanged(formats[0], null);
    }

    @Override
    protected void onOutputFormatChanged(Format format, @Nullable MediaFormat mediaFormat) throws ExoPlaybackException {
        // This stub ignores mediaFormat and takes any decoded output as 16-bit PCM with the input
        // format's other fields, unlike Media3, which reads the PCM encoding, channel count and
        // sample rate from the codec's output MediaFormat.
        Format pcmFormat = MimeTypes.AUDIO_RAW.equals(format.sampleMimeType) ? format
                : format.buildUpon().setSampleMimeType(MimeTypes.AUDIO_RAW).setPcmEncoding(C.ENCODING_PCM_16BIT).build();
        try {
            audioSink.configure(new AudioSink.AudioSinkConfig.Builder(pcmFormat).setMediaPeriodId(mediaPeriodId)
                    .setTimeline(getTimeline()).build());
        } catch (AudioSink.ConfigurationException e) {
            throw createRendererException(e, format, androidx.media3.common.PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED);
        }
    }

    @Override
    protected void onCodecInitialized(String name, long initializedTimestampMs, long initializationDurationMs) {
        eventDispatcher.decoderInitialized(name, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    protected void onCodecReleased(String name) {
        eventDispatcher.decoderReleased(name);
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining, boolean sampleStreamIsResetToKeyFrame)
            throws ExoPlaybackException {
        super.onPositionReset(positionUs, joining, sampleStreamIsResetToKeyFrame);
        audioSink.flush();
    }

    @Override
    protected void onStarted() {
        audioSink.play();
    }

    @Override
    protected void onStopped() {
        audioSink.pause();
    }

    @Override
    protected void onDisabled() {
        audioSink.flush();
        super.onDisabled();
        eventDispatcher.disabled(decoderCounters);
    }

    @Override
    protected void onReset() {
        super.onReset();
        audioSink.reset();
    }

    @Override
    protected void onRelease() {
        audioSink.release();
    }

    @Override
    public void handleMessage(int messageType, @Nullable Object message) throws ExoPlaybackException {
        switch (messageType) {
            case MSG_SET_VOLUME: audioSink.setVolume((Float) message); break;
            case MSG_SET_AUDIO_ATTRIBUTES: audioSink.setAudioAttributes((AudioAttributes) message); break;
            case MSG_SET_AUX_EFFECT_INFO: audioSink.setAuxEffectInfo((AuxEffectInfo) message); break;
            case MSG_SET_SKIP_SILENCE_ENABLED: audioSink.setSkipSilenceEnabled((Boolean) message); break;
            case MSG_SET_AUDIO_SESSION_ID: audioSink.setAudioSessionId((Integer) message); break;
            default: super.handleMessage(messageType, message);
        }
    }
}
