package app.android.protocol;

/**
 * Outcome of assessing a source; only INCOMPATIBLE is read by name, the others are a guess.
 */
public enum AssessmentOutcome {
   COMPATIBLE(0),
   DEGRADED(1),
   INCOMPATIBLE(2);

   /**
    * 12 selects AssessmentOutcome in EnumLookup.ofRaw.
    */
   public static final EnumLookup Companion = new EnumLookup(12);
   public final int raw;

   AssessmentOutcome(int raw) {
      this.raw = raw;
   }
}
