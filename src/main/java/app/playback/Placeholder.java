package app.playback;

import androidx.media3.extractor.ExtractorInput;
import readers.ExtractorReader;
import androidx.media3.extractor.SeekMap;
import seeking.SeekBase;

/**
 * Seeker that offers no seek map and reports the same fixed duration sentinel for every reader.
 */
public final class Placeholder extends SeekBase {
   @Override
   public final SeekMap createSeekMap(ExtractorInput input, ExtractorReader reader) {
      return null;
   }

   @Override
   public final long getDurationUs(ExtractorReader reader) {
      return -9223372036854775807L;
   }

   public Placeholder(int type) {
      super(type);
   }
}
