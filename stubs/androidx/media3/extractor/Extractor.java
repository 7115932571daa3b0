// Stand-in for Media3's androidx.media3.extractor.Extractor.
package androidx.media3.extractor;

import androidx.media3.common.C;
import java.io.IOException;

public interface Extractor {
    int RESULT_CONTINUE = 0;
    int RESULT_SEEK = 1;
    int RESULT_END_OF_INPUT = C.RESULT_END_OF_INPUT;

    boolean sniff(ExtractorInput input) throws IOException;

    void init(ExtractorOutput output);

    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException;

    void seek(long position, long timeUs);

    void release();

    default Extractor getUnderlyingImplementation() {
        return this;
    }
}
