// Stand-in for Media3's androidx.media3.exoplayer.video.MediaCodecVideoRenderer (+ Builder): reports decoder
// initialization, the first rendered frame on the output surface and the video size.
package androidx.media3.exoplayer.video;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.MediaSource;
import java.util.List;

public class MediaCodecVideoRenderer extends MediaCodecRenderer {
    private static final String TAG = "MediaCodecVideoRenderer";

    /** Builds video renderers. */
    public static final class Builder {
        private final Context context;
        private MediaCodecSelector mediaCodecSelector = MediaCodecSelector.DEFAULT;
        private MediaCodecAdapter.Factory codecAdapterFactory = MediaCodecAdapter.Factory.DEFAULT;
        private long allowedJoiningTimeMs;
        private boolean enableDecoderFallback;
        @Nullable private Handler eventHandler;
        @Nullable private VideoRendererEventListener eventListener;
        private int maxDroppedFramesToNotify = 50;
        private float assumedMinimumCodecOperatingRate = 30f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMediaCodecSelector(MediaCodecSelector selector) { this.mediaCodecSelector = selector; return this; }
        public Builder setCodecAdapterFactory(MediaCodecAdapter.Factory factory) { this.codecAdapterFactory = factory; return this; }
        public Builder setAllowedJoiningTimeMs(long ms) { this.allowedJoiningTimeMs = ms; return this; }
        public Builder setEnableDecoderFallback(boolean enable) { this.enableDecoderFallback = enable; return this; }
        public Builder setEventHandler(@Nullable Handler handler) { this.eventHandler = handler; return this; }
        public Builder setEventListener(@Nullable VideoRendererEventListener listener) { this.eventListener = listener; return this; }
        public Builder setMaxDroppedFramesToNotify(int count) { this.maxDroppedFramesToNotify = count; return this; }

        public MediaCodecVideoRenderer build() {
            return new MediaCodecVideoRenderer(this);
        }
    }

    private final Context context;
    private final VideoRendererEventListener.EventDispatcher eventDispatcher;
    private final long allowedJoiningTimeMs;
    private final int maxDroppedFramesToNotify;
    @Nullable private Object output;
    private boolean renderedFirstFrameAfterEnable;
    private VideoSize reportedVideoSize = VideoSize.UNKNOWN;

    protected MediaCodecVideoRenderer(Builder builder) {
        super(androidx.media3.common.C.TRACK_TYPE_VIDEO, builder.codecAdapterFactory, builder.mediaCodecSelector,
                builder.enableDecoderFallback, builder.assumedMinimumCodecOperatingRate);
        this.context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        this.eventDispatcher = new VideoRendererEventListener.EventDispatcher(builder.eventHandler, builder.eventListener);
        this.allowedJoiningTimeMs = builder.allowedJoiningTimeMs;
        // Unlike Media3, which reports dropped frames once this many pile up, this stub never
        // reports them.
        this.maxDroppedFramesToNotify = builder.maxDroppedFramesToNotify;
    }

    public MediaCodecVideoRenderer(Context context, MediaCodecAdapter.Factory codecAdapterFactory, MediaCodecSelector mediaCodecSelector,
                                   long allowedJoiningTimeMs, boolean enableDecoderFallback, @Nullable Handler eventHandler,
                                   @Nullable VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        this(new Builder(context).setCodecAdapterFactory(codecAdapterFactory).setMediaCodecSelector(mediaCodecSelector)
                .setAllowedJoiningTimeMs(allowedJoiningTimeMs).setEnableDecoderFallback(enableDecoderFallback)
                .setEventHandler(eventHandler).setEventListener(eventListener)
                .setMaxDroppedFramesToNotify(maxDroppedFramesToNotify));
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected int supportsFormat(MediaCodecSelector mediaCodecSelector, Format format) throws MediaCodecUtil.DecoderQueryException {
        if (!MimeTypes.isVideo(format.sampleMimeType)) return RendererCapabilities.create(androidx.media3.common.C.FORMAT_UNSUPPORTED_TYPE);
        List<MediaCodecInfo> infos = getDecoderInfos(mediaCodecSelector, format, false);
        return supportFlagsFor(infos, format);
    }

    @Override
    protected List<MediaCodecInfo> getDecoderInfos(MediaCodecSelector mediaCodecSelector, Format format, boolean requiresSecureDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getDecoderInfosSoftMatch(mediaCodecSelector, format, requiresSecureDecoder, false);
    }

    @Override
    protected void onEnabled(boolean joining, boolean mayRenderStartOfStream) throws ExoPlaybackException {
        super.onEnabled(joining, mayRenderStartOfStream);
        renderedFirstFrameAfterEnable = false;
        eventDispatcher.enabled(decoderCounters);
    }

    @Override
    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId mediaPeriodId)
            throws ExoPlaybackException {
        super.onStreamChanged(formats, startPositionUs, offsetUs, mediaPeriodId);
        // Media3 reports the input format, with a decoder reuse evaluation, when the decoder reads
        // a new format; this stub sends the stream's first format with a null evaluation at each
        // stream change.
        if (formats.length > 0) eventDispatcher.inputFormatChanged(formats[0], null);
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining, boolean sampleStreamIsResetToKeyFrame)
            throws ExoPlaybackException {
        // Media3 also resets its frame-release state and, when joining, starts an
        // allowedJoiningTimeMs deadline; this stub does neither.
        super.onPositionReset(positionUs, joining, sampleStreamIsResetToKeyFrame);
    }

    @Override
    protected void onDisabled() {
        reportedVideoSize = VideoSize.UNKNOWN;
        super.onDisabled();
        // Media3 also reports VideoSize.UNKNOWN on disabling; this stub does not.
        eventDispatcher.disabled(decoderCounters);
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
    protected void onOutputFormatChanged(Format format, @Nullable MediaFormat mediaFormat) {
        int width = format.width;
        int height = format.height;
        // Media3 also inverts the pixel aspect ratio on a 90 or 270 degree turn and prefers crop
        // values from the MediaFormat; here 1920x1080 turned 90 degrees becomes 1080x1920 with the
        // ratio unchanged.
        if (format.rotationDegrees == 90 || format.rotationDegrees == 270) {
            width = format.height;
            height = format.width;
        }
        VideoSize size = new VideoSize(Math.max(0, width), Math.max(0, height), format.pixelWidthHeightRatio);
        if (!size.equals(reportedVideoSize)) {
            reportedVideoSize = size;
            eventDispatcher.videoSizeChanged(size);
        }
    }

    @Override
    protected void renderOutputBuffer(MediaCodecAdapter codec, int index, long presentationTimeUs, long releaseTimeNs) {
        codec.releaseOutputBuffer(index, releaseTimeNs);
        if (!renderedFirstFrameAfterEnable && output != null) {
            renderedFirstFrameAfterEnable = true;
            eventDispatcher.renderedFirstFrame(output);
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        super.render(positionUs, elapsedRealtimeUs);
        if (output != null && getCodec() != null && getState() != STATE_DISABLED) renderPlaceholderOutput(positionUs);
    }

    @Override
    public void handleMessage(int messageType, @Nullable Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VIDEO_OUTPUT) {
            if (message != output) {
                // Media3 also hands a new surface to the codec or reinitializes it; this stub only
                // stores the object.
                output = message;
                renderedFirstFrameAfterEnable = false;
            }
        } else {
            super.handleMessage(messageType, message);
        }
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Nullable
    protected final Object getOutput() {
        return output;
    }
}
