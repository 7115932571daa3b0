package app.playback;

import android.content.Context;
import android.os.Handler;

import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

/**
 * The audio renderer paired with a TrimmingAudioSink (DolbyVisionRendererFactory builds both under
 * the same condition). It decodes as usual and tells the sink where each new start or seek lands,
 * so the sink places the decoded PCM inside its window: a start inside the window (endTimeUs past
 * the stream start) keeps the encoder delay and is padded from that position.
 */
public final class TrimmingAudioRenderer extends MediaCodecAudioRenderer {
    public final TrimmingAudioSink sink;

    public TrimmingAudioRenderer(AudioRendererEventListener eventListener, AudioSink sink, MediaCodecAdapter.Factory codecAdapterFactory, MediaCodecSelector mediaCodecSelector, Context context, Handler eventHandler, boolean enableDecoderFallback) {
        // The base class keeps this same sink, so its writes and the endTimeUs set below reach one
        // object.
        super(context, codecAdapterFactory, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, sink);
        // The cast fails at construction for any other AudioSink, so only a TrimmingAudioSink may
        // be passed.
        this.sink = (TrimmingAudioSink) sink;
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining, boolean sampleStreamIsResetToKeyFrame) throws ExoPlaybackException {
        // Set before the base class flushes the sink, so its next write starts timing from here.
        this.sink.endTimeUs = positionUs;
        super.onPositionReset(positionUs, joining, sampleStreamIsResetToKeyFrame);
    }
}
