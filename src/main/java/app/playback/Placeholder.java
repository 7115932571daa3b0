package app.playback;

import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.SeekMap;

/**
 * Seeker that offers no seek map and reports the same fixed duration sentinel for every reader.
 * Its base (a Media3-internal seeker merged by R8) and reader type have no public Media3 name, so
 * it stands alone; nothing constructs it.
 */
public final class Placeholder {
   public final SeekMap createSeekMap(ExtractorInput input, Object reader) {
      return null;
   }

   public final long getDurationUs(Object reader) {
      return -9223372036854775807L;
   }

   public Placeholder(int type) {
      super();
   }
}
