// Stand-in for Media3's androidx.media3.extractor.DefaultExtractorsFactory. Of Media3's extractors the stand-in has
// only FlvExtractor; other containers are not recognized.
package androidx.media3.extractor;

import androidx.media3.extractor.flv.FlvExtractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    private boolean constantBitrateSeekingEnabled;

    public synchronized DefaultExtractorsFactory setConstantBitrateSeekingEnabled(boolean enabled) {
        // Stored but never read, unlike Media3.
        this.constantBitrateSeekingEnabled = enabled;
        return this;
    }

    @Override
    public synchronized Extractor[] createExtractors() {
        return new Extractor[] {new FlvExtractor()};
    }
}
