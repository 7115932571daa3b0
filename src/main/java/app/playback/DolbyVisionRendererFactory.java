package app.playback;

import android.content.Context;
import android.os.Handler;

import adapter.CodecAdapterFactory;
import audio.AudioOutputSink;
import audio.DefaultOutputSink;
import codec.CodecSelector;
import events.RendererEventListener;
import observers.PlaybackObserver;
import renderers.BaseRenderersFactory;
import video.CodecVideoRendererConfig;

import java.util.ArrayList;

/**
 * Renderers factory that swaps in trimming audio and the Dolby Vision video renderer.
 */
public final class DolbyVisionRendererFactory extends BaseRenderersFactory {
   public final PlaybackObserver observer;

   public DolbyVisionRendererFactory(Context context, PlaybackObserver observer) {
      super(context);
      this.observer = observer;
   }

   @Override
   public final void buildAudioRenderers(Context context, CodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioOutputSink audioSink, Handler eventHandler, RendererEventListener eventListener, ArrayList out) {
      // The trimming renderer is used only with the sink made by buildAudioSink, so both must
      // follow the same condition.
      if (!(audioSink instanceof TrimmingAudioSink)) {
         super.buildAudioRenderers(context, mediaCodecSelector, enableDecoderFallback, audioSink, eventHandler, eventListener, out);
      } else {
         CodecAdapterFactory codecAdapterFactory = (CodecAdapterFactory)this.codecAdapterFactory;
         out.add(new TrimmingAudioRenderer(eventListener, audioSink, codecAdapterFactory, mediaCodecSelector, context, eventHandler, enableDecoderFallback));
      }
   }

   @Override
   public final AudioOutputSink buildAudioSink(Context context) {
      AudioOutputSink sink = super.buildAudioSink(context);
      // Wrap the sink only when a format listener exists; the cast assumes the base factory
      // returns a DefaultOutputSink.
      if (this.observer.formatListener != null) {
         return new TrimmingAudioSink((DefaultOutputSink)sink);
      }

      return sink;
   }

   @Override
   public final void buildVideoRenderers(Context context, CodecSelector mediaCodecSelector, boolean enableDecoderFallback, Handler handler, RendererEventListener eventListener, ArrayList out) {
      CodecVideoRendererConfig config = new CodecVideoRendererConfig(context);
      config.codecAdapterFactory = (CodecAdapterFactory)this.codecAdapterFactory;
      config.selector = mediaCodecSelector;
      // Joining time 5000 ms and dropped-frame notify threshold 50 are fixed here, not taken from
      // the base factory.
      config.allowedJoiningTimeMs = 5000L;
      config.enableDecoderFallback = enableDecoderFallback;
      config.eventHandler = handler;
      config.eventListener = eventListener;
      config.maxDroppedFramesToNotify = 50;
      out.add(new DolbyVisionVideoRenderer(config, this.observer));
   }
}
