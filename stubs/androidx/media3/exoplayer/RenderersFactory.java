// Stand-in for Media3's androidx.media3.exoplayer.RenderersFactory.
package androidx.media3.exoplayer;

import android.os.Handler;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.metadata.MetadataOutput;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public interface RenderersFactory {
    Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener,
                               AudioRendererEventListener audioRendererEventListener, TextOutput textRendererOutput,
                               MetadataOutput metadataRendererOutput);
}
