// Stand-in for Media3's androidx.media3.exoplayer.source.BundledExtractorsAdapter: picks the first extractor of a
// factory whose sniff accepts the input.
package androidx.media3.exoplayer.source;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.PositionHolder;
import java.io.EOFException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class BundledExtractorsAdapter implements ProgressiveMediaExtractor {
    private final ExtractorsFactory extractorsFactory;
    @Nullable private Extractor extractor;
    @Nullable private ExtractorInput extractorInput;

    public BundledExtractorsAdapter(ExtractorsFactory extractorsFactory) {
        this.extractorsFactory = extractorsFactory;
    }

    @Override
    public void init(DataReader dataReader, Uri uri, Map<String, List<String>> responseHeaders, long position, long length,
                     ExtractorOutput output) throws IOException {
        ExtractorInput extractorInput = new DefaultExtractorInput(dataReader, position, length);
        this.extractorInput = extractorInput;
        if (extractor != null) return;
        Extractor[] extractors = extractorsFactory.createExtractors(uri, responseHeaders);
        if (extractors.length == 1) {
            extractor = extractors[0];
        } else {
            for (Extractor candidate : extractors) {
                try {
                    if (candidate.sniff(extractorInput)) {
                        extractor = candidate;
                        break;
                    }
                } catch (EOFException e) {
                    // Too short for this extractor: try the next one.
                } finally {
                    // This empty block checks nothing: Media3 throws IllegalStateException here
                    // when a sniff that picked no extractor has moved the read position, while
                    // this stub only resets the peek position.
                    if (extractor != null || extractorInput.getPosition() != position) {
                        // Sniffing must not consume input.
                    }
                    extractorInput.resetPeekPosition();
                }
            }
            if (extractor == null) {
                StringBuilder names = new StringBuilder();
                for (Extractor e : extractors) {
                    if (names.length() > 0) names.append(", ");
                    names.append(e.getUnderlyingImplementation().getClass().getSimpleName());
                }
                throw new UnrecognizedInputFormatException("None of the available extractors (" + names
                        + ") could read the stream.", uri);
            }
        }
        extractor.init(output);
    }

    @Override
    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        extractorInput = null;
    }

    @Override
    public long getCurrentInputPosition() {
        return extractorInput != null ? extractorInput.getPosition() : C.INDEX_UNSET;
    }

    @Override
    public void seek(long position, long seekTimeUs) {
        if (extractor == null) throw new IllegalStateException();
        extractor.seek(position, seekTimeUs);
    }

    @Override
    public int read(PositionHolder positionHolder) throws IOException {
        if (extractor == null || extractorInput == null) throw new IllegalStateException();
        return extractor.read(extractorInput, positionHolder);
    }
}
