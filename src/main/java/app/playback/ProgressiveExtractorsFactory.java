package app.playback;

import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;

/**
 * The default extractors for a progressive source; a seekable source also seeks by constant bitrate
 * where a container has no seek index.
 */
public final class ProgressiveExtractorsFactory implements ExtractorsFactory {
    public final boolean seekable;

    public ProgressiveExtractorsFactory(boolean seekable) {
        this.seekable = seekable;
    }

    @Override
    public final Extractor[] createExtractors() {
        // Each call builds a new DefaultExtractorsFactory and so returns fresh extractors; with
        // seekable false, constant bitrate seeking stays off.
        return new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(seekable).createExtractors();
    }
}
