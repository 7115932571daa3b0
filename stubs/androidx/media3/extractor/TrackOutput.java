// Stand-in for Media3's androidx.media3.extractor.TrackOutput.
package androidx.media3.extractor;

import androidx.annotation.Nullable;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import java.io.IOException;
import java.util.Arrays;

public interface TrackOutput {
    int SAMPLE_DATA_PART_MAIN = 0;

    /** Encryption data of a sample. */
    final class CryptoData {
        public final int cryptoMode;
        public final byte[] encryptionKey;
        public final int encryptedBlocks;
        public final int clearBlocks;

        public CryptoData(int cryptoMode, byte[] encryptionKey, int encryptedBlocks, int clearBlocks) {
            this.cryptoMode = cryptoMode;
            this.encryptionKey = encryptionKey;
            this.encryptedBlocks = encryptedBlocks;
            this.clearBlocks = clearBlocks;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (!(o instanceof CryptoData)) return false;
            CryptoData c = (CryptoData) o;
            return cryptoMode == c.cryptoMode && encryptedBlocks == c.encryptedBlocks && clearBlocks == c.clearBlocks
                    && Arrays.equals(encryptionKey, c.encryptionKey);
        }

        /**
         * Hash values differ from Media3's; objects equal here still hash alike.
         */
        @Override
        public int hashCode() { return 31 * (31 * cryptoMode + Arrays.hashCode(encryptionKey)) + encryptedBlocks * 7 + clearBlocks; }
    }

    void format(Format format);

    default int sampleData(DataReader input, int length, boolean allowEndOfInput) throws IOException {
        return sampleData(input, length, allowEndOfInput, SAMPLE_DATA_PART_MAIN);
    }

    default void sampleData(ParsableByteArray data, int length) {
        sampleData(data, length, SAMPLE_DATA_PART_MAIN);
    }

    int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException;

    void sampleData(ParsableByteArray data, int length, int sampleDataPart);

    void sampleMetadata(long timeUs, int flags, int size, int offset, @Nullable CryptoData cryptoData);
}
