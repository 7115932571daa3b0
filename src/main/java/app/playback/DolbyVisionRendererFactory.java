/*
 * Extends media3's DefaultRenderersFactory so that the renderers it builds report to one shared
 * PlaybackObserver. When the observer has a formatListener, buildAudioSink wraps the default sink
 * in a TrimmingAudioSink. buildAudioRenderers then recognises that sink type and adds a single
 * TrimmingAudioRenderer in place of the default audio renderers, so it relies on being handed the
 * sink that buildAudioSink returned. Without a formatListener, audio is built exactly as the
 * parent builds it. Video always gets one DolbyVisionVideoRenderer, configured here and sharing
 * the observer.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import observers.PlaybackObserver;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import java.util.ArrayList;

public final class DolbyVisionRendererFactory extends DefaultRenderersFactory {
   public final PlaybackObserver observer;

   public DolbyVisionRendererFactory(Context context, PlaybackObserver observer) {
      super(context);
      this.observer = observer;
   }

   @Override
   public final void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList out) {
      if (!(audioSink instanceof TrimmingAudioSink)) {
         super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, audioSink, eventHandler, eventListener, out);
      } else {
         // The trimming renderer uses the same codec adapter factory as the video renderer built
         // below.
         MediaCodecAdapter.Factory codecAdapterFactory = (MediaCodecAdapter.Factory)this.getCodecAdapterFactory();
         out.add(new TrimmingAudioRenderer(eventListener, audioSink, codecAdapterFactory, mediaCodecSelector, context, eventHandler, enableDecoderFallback));
      }
   }

   @Override
   public final AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
      AudioSink sink = super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams);
      if (this.observer.formatListener != null) {
         // The cast assumes the parent built a DefaultAudioSink.
         return new TrimmingAudioSink((DefaultAudioSink)sink);
      }

      return sink;
   }

   @Override
   public final void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, Handler handler, VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs, ArrayList out) {
      // The parent's video builder is not called, so exactly one video renderer is added and
      // extensionRendererMode and allowedVideoJoiningTimeMs are ignored. The joining time is fixed
      // at 5000 ms instead.
      MediaCodecVideoRenderer.Builder config = new MediaCodecVideoRenderer.Builder(context);
      config.setCodecAdapterFactory((MediaCodecAdapter.Factory)this.getCodecAdapterFactory());
      config.setMediaCodecSelector(mediaCodecSelector);
      config.setAllowedJoiningTimeMs(5000L);
      config.setEnableDecoderFallback(enableDecoderFallback);
      config.setEventHandler(handler);
      config.setEventListener(eventListener);
      // Dropped-frame counts reach eventListener in batches of 50 rather than one event per frame.
      config.setMaxDroppedFramesToNotify(50);
      out.add(new DolbyVisionVideoRenderer(config, this.observer));
   }
}
