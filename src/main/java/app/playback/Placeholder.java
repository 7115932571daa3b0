package app.playback;

import androidx.media3.common.C;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.SeekMap;

/**
 * Seeker that offers no seek map and reports the same fixed duration sentinel for every reader.
 * Its base (a Media3-internal seeker) and reader type have no public Media3 name, so
 * it stands alone; nothing constructs it.
 */
public final class Placeholder {
   public final SeekMap createSeekMap(ExtractorInput input, Object reader) {
      return null;
   }

   public final long getDurationUs(Object reader) {
      return C.TIME_UNSET;
   }

   public Placeholder(int type) {
      super();
   }
}
