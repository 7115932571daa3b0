// Stand-in for Media3's androidx.media3.exoplayer.mediacodec.MediaCodecRenderer. The stand-in decodes nothing: when
// enabled (and a protected format's DRM session is open) it picks a decoder through getDecoderInfos, reports it
// initialized and the stream's format as output format; rendering hands out one placeholder output buffer per render
// call.
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.BaseRenderer;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.source.MediaSource;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class MediaCodecRenderer extends BaseRenderer {
    /** Thrown when no decoder can be initialized for a format. */
    public static class DecoderInitializationException extends Exception {
        @Nullable public final String mimeType;
        @Nullable public final MediaCodecInfo codecInfo;

        /**
         * Drops secureDecoderRequired and keeps no diagnostic info, both of which Media3's
         * exception exposes as public fields.
         */
        public DecoderInitializationException(Format format, @Nullable Throwable cause, boolean secureDecoderRequired, int errorCode) {
            super("Decoder init failed: [" + errorCode + "], " + format, cause);
            this.mimeType = format.sampleMimeType;
            this.codecInfo = null;
        }
    }

    protected DecoderCounters decoderCounters = new DecoderCounters();
    private final MediaCodecAdapter.Factory codecAdapterFactory;
    private final MediaCodecSelector mediaCodecSelector;
    /**
     * Neither this nor the operating rate below is read in the stub; Media3 falls back to the next
     * listed decoder on init failure when fallback is on.
     */
    private final boolean enableDecoderFallback;
    private final float assumedMinimumCodecOperatingRate;
    @Nullable private MediaCodecInfo codecInfo;
    @Nullable private MediaCodecAdapter codec;
    @Nullable private Format inputFormat;
    private long outputStreamStartPositionUs = C.TIME_UNSET;
    private long outputStreamOffsetUs = C.TIME_UNSET;
    private int outputIndex;
    private boolean bypassEnabled;
    private boolean inputFormatFromStream;
    @Nullable private DrmSession streamDrmSession;

    public MediaCodecRenderer(int trackType, MediaCodecAdapter.Factory codecAdapterFactory, MediaCodecSelector mediaCodecSelector,
                              boolean enableDecoderFallback, float assumedMinimumCodecOperatingRate) {
        super(trackType);
        this.codecAdapterFactory = codecAdapterFactory;
        this.mediaCodecSelector = mediaCodecSelector;
        this.enableDecoderFallback = enableDecoderFallback;
        this.assumedMinimumCodecOperatingRate = assumedMinimumCodecOperatingRate;
    }

    @Override
    public final int supportsMixedMimeTypeAdaptation() {
        return ADAPTIVE_NOT_SEAMLESS;
    }

    @Override
    public final int supportsFormat(Format format) throws ExoPlaybackException {
        try {
            return supportsFormat(mediaCodecSelector, format);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            throw createRendererException(e, format, PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED);
        }
    }

    protected abstract int supportsFormat(MediaCodecSelector mediaCodecSelector, Format format)
            throws MediaCodecUtil.DecoderQueryException;

    protected abstract List<MediaCodecInfo> getDecoderInfos(MediaCodecSelector mediaCodecSelector, Format format,
                                                            boolean requiresSecureDecoder)
            throws MediaCodecUtil.DecoderQueryException;

    @Override
    protected void onEnabled(boolean joining, boolean mayRenderStartOfStream) throws ExoPlaybackException {
        decoderCounters = new DecoderCounters();
    }

    @Override
    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId mediaPeriodId)
            throws ExoPlaybackException {
        outputStreamStartPositionUs = startPositionUs;
        outputStreamOffsetUs = offsetUs;
        inputFormatFromStream = false;
        if (formats.length > 0 && codec == null) {
            inputFormat = formats[0];
        }
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining, boolean sampleStreamIsResetToKeyFrame)
            throws ExoPlaybackException {
        // Only the placeholder buffer index restarts here; Media3 also flushes or reinitializes
        // the codec.
        outputIndex = 0;
    }

    @Override
    protected void onDisabled() {
        inputFormat = null;
        // streamDrmSession stays referenced here, where Media3 also drops its source and codec DRM
        // sessions.
        releaseCodec();
    }

    @Override
    protected void onReset() {
        releaseCodec();
    }

    /** Picks the decoder for the input format, if not done yet; returns whether a decoder is in use. */
    protected final boolean maybeInitCodec() throws ExoPlaybackException {
        if (codec != null || bypassEnabled) return true;
        Format format = inputFormat;
        if (format == null) return false;
        if (shouldUseBypass(format)) {
            // Media that needs no decoder (such as PCM audio) goes straight to the output.
            bypassEnabled = true;
            onOutputFormatChanged(format, null);
            return true;
        }
        // A protected format waits for its DRM session to open (a failed session fails the renderer) and takes a
        // secure decoder where the session needs one.
        boolean secure = false;
        DrmSession drmSession = streamDrmSession;
        if (drmSession != null) {
            DrmSession.DrmSessionException drmError = drmSession.getError();
            if (drmSession.getState() == DrmSession.STATE_ERROR && drmError != null) {
                throw createRendererException(drmError, format, drmError.errorCode);
            }
            if (drmSession.getState() < DrmSession.STATE_OPENED) return false;
            secure = format.sampleMimeType != null && drmSession.requiresSecureDecoder(format.sampleMimeType);
        }
        List<MediaCodecInfo> infos;
        try {
            infos = getDecoderInfos(mediaCodecSelector, format, secure);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            throw createRendererException(e, format, PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED);
        }
        if (infos.isEmpty()) {
            throw createRendererException(new DecoderInitializationException(format, null, false, -49999), format,
                    PlaybackException.ERROR_CODE_DECODER_INIT_FAILED);
        }
        long startMs = SystemClock.elapsedRealtime();
        // Only the first listed decoder is taken and the adapter factory is never asked, while
        // Media3 creates the codec through the factory and can try later entries.
        codecInfo = infos.get(0);
        codec = new PlaceholderCodec(format);
        decoderCounters.decoderInitCount++;
        long initializedMs = SystemClock.elapsedRealtime();
        onCodecInitialized(codecInfo.name, initializedMs, initializedMs - startMs);
        onOutputFormatChanged(format, codec.getOutputFormat());
        return true;
    }

    /** Hands one output buffer to renderOutputBuffer at the given position. */
    protected final void renderPlaceholderOutput(long positionUs) {
        if (codec == null) return;
        long presentationTimeUs = positionUs + (outputStreamOffsetUs == C.TIME_UNSET ? 0 : outputStreamOffsetUs);
        renderOutputBuffer(codec, outputIndex++, presentationTimeUs, System.nanoTime());
        decoderCounters.renderedOutputBufferCount++;
    }

    /** Whether the format is rendered without a decoder. */
    protected boolean shouldUseBypass(Format format) {
        return false;
    }

    protected void onCodecInitialized(String name, long initializedTimestampMs, long initializationDurationMs) {}

    protected void onOutputFormatChanged(Format format, @Nullable MediaFormat mediaFormat) throws ExoPlaybackException {}

    protected void renderOutputBuffer(MediaCodecAdapter codec, int index, long presentationTimeUs, long releaseTimeNs) {
        codec.releaseOutputBuffer(index, releaseTimeNs);
    }

    protected void onCodecReleased(String name) {}

    private void releaseCodec() {
        bypassEnabled = false;
        if (codec != null) {
            codec.release();
            decoderCounters.decoderReleaseCount++;
            String name = codecInfo == null ? "" : codecInfo.name;
            codec = null;
            codecInfo = null;
            onCodecReleased(name);
        }
    }

    @Nullable protected final MediaCodecAdapter getCodec() { return codec; }
    @Nullable protected final MediaCodecInfo getCodecInfo() { return codecInfo; }
    protected final long getOutputStreamOffsetUs() { return outputStreamOffsetUs; }
    protected final long getOutputStreamStartPositionUs() { return outputStreamStartPositionUs; }
    protected final MediaCodecAdapter.Factory getCodecAdapterFactory() { return codecAdapterFactory; }

    @Override
    public boolean isEnded() {
        // Always false in this stub; Media3 returns true once the end of stream has been output.
        return false;
    }

    @Override
    public boolean isReady() {
        // True as soon as a format is known; Media3 also needs the source ready or an output
        // buffer in hand.
        return inputFormat != null;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        if (!inputFormatFromStream) readInputFormatFromStream();
        // No samples are read, queued or drained here; Media3's render also feeds and drains the
        // codec every call.
        maybeInitCodec();
    }

    /** Takes the input format and its DRM session from the sample stream, keeping the stream's first format otherwise. */
    private void readInputFormatFromStream() {
        androidx.media3.exoplayer.source.SampleStream stream = getStream();
        if (stream == null) return;
        androidx.media3.exoplayer.FormatHolder formatHolder = getFormatHolder();
        int result = stream.readData(formatHolder, new androidx.media3.decoder.DecoderInputBuffer(
                androidx.media3.decoder.DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_DISABLED),
                androidx.media3.exoplayer.source.SampleStream.FLAG_REQUIRE_FORMAT);
        if (result == C.RESULT_FORMAT_READ && formatHolder.format != null) {
            inputFormatFromStream = true;
            if (codec == null && !bypassEnabled) inputFormat = formatHolder.format;
            streamDrmSession = formatHolder.drmSession;
        }
    }

    /** An adapter with no platform codec behind it: output buffers are released at once. */
    private static final class PlaceholderCodec implements MediaCodecAdapter {
        private final MediaFormat outputFormat;

        PlaceholderCodec(Format format) {
            MediaFormat mediaFormat = new MediaFormat();
            if (format.sampleMimeType != null) mediaFormat.setString(MediaFormat.KEY_MIME, format.sampleMimeType);
            if (format.width != Format.NO_VALUE) mediaFormat.setInteger(MediaFormat.KEY_WIDTH, format.width);
            if (format.height != Format.NO_VALUE) mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, format.height);
            if (format.sampleRate != Format.NO_VALUE) mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, format.sampleRate);
            if (format.channelCount != Format.NO_VALUE) mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, format.channelCount);
            this.outputFormat = mediaFormat;
        }

        @Override public MediaFormat getOutputFormat() { return outputFormat; }
        @Nullable @Override public ByteBuffer getInputBuffer(int index) { return null; }
        @Nullable @Override public ByteBuffer getOutputBuffer(int index) { return null; }
        @Override public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {}
        @Override public void releaseOutputBuffer(int index, boolean render) {}
        @Override public void releaseOutputBuffer(int index, long renderTimeStampNs) {}
        @Override public void flush() {}
        @Override public void release() {}
        @Override public void setOutputSurface(Surface surface) {}
        @Override public void setParameters(Bundle params) {}
        @Override public void setVideoScalingMode(int scalingMode) {}
    }

    /** The support flags for a format given the decoders found for it. */
    protected static int supportFlagsFor(List<MediaCodecInfo> infos, Format format) {
        if (infos.isEmpty()) return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_SUBTYPE);
        MediaCodecInfo info = infos.get(0);
        int adaptive = info.isSeamlessAdaptationSupported(format)
                ? RendererCapabilities.ADAPTIVE_SEAMLESS : RendererCapabilities.ADAPTIVE_NOT_SEAMLESS;
        int hardware = info.hardwareAccelerated
                ? RendererCapabilities.HARDWARE_ACCELERATION_SUPPORTED : RendererCapabilities.HARDWARE_ACCELERATION_NOT_SUPPORTED;
        return RendererCapabilities.create(C.FORMAT_HANDLED, adaptive, RendererCapabilities.TUNNELING_NOT_SUPPORTED, hardware,
                RendererCapabilities.DECODER_SUPPORT_PRIMARY);
    }
}
