/*
 * Holds the result of an assessment as five fields and converts it to and from the five-element
 * list the Pigeon channel carries, with positions following declaration order. equals and hashCode
 * fold every field through MessageUtils in that same order.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

/**
 * Result of an assessment: outcome, the engine that would play, the engines and features considered (the two list names are a guess), and the failure when incompatible.
 */
public final class Assessment {
   public final AssessmentOutcome outcome;
   public final EngineKind engine;
   public final List engines;
   public final List features;
   public final FailureMessage failure;

   /**
    * The constructor takes typed lists but stores them in raw List fields. Readers therefore see
    * raw lists and must cast the elements to EngineKind or PlaybackFeature themselves.
    */
   public Assessment(AssessmentOutcome outcome, EngineKind engine, List<EngineKind> engines, List<PlaybackFeature> features, FailureMessage failure) {
      this.outcome = outcome;
      this.engine = engine;
      this.engines = engines;
      this.features = features;
      this.failure = failure;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == null || !other.getClass().equals(Assessment.class)) {
         return false;
      }
      if (this == other) {
         return true;
      }
      Assessment that = (Assessment) other;
      return MessageUtils.equal(this.outcome, that.outcome) && MessageUtils.equal(this.engine, that.engine) && MessageUtils.equal(this.engines, that.engines) && MessageUtils.equal(this.features, that.features) && MessageUtils.equal(this.failure, that.failure);
   }

   @Override
   public final int hashCode() {
      // The hash starts from the class hash h and applies result = 31 * result + hash five times.
      // If every field hashed to 0, the result would be h times 28629151 (31 to the fifth power),
      // wrapping on int overflow.
      int result = Assessment.class.hashCode();
      result = 31 * result + MessageUtils.hash(this.outcome);
      result = 31 * result + MessageUtils.hash(this.engine);
      result = 31 * result + MessageUtils.hash(this.engines);
      result = 31 * result + MessageUtils.hash(this.features);
      result = 31 * result + MessageUtils.hash(this.failure);
      return result;
   }

   @Override
   public final String toString() {
      return "Assessment(outcome=" + this.outcome + ", engine=" + this.engine + ", engines=" + this.engines + ", features=" + this.features + ", failure=" + this.failure + ")";
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.outcome, this.engine, this.engines, this.features, this.failure);
   }

   public static Assessment fromList(List<Object> list) {
      // The two lists at positions 2 and 3 are cast only to raw List, so their elements are not
      // type-checked here.
      return new Assessment((AssessmentOutcome) list.get(0), (EngineKind) list.get(1), (List) list.get(2), (List) list.get(3), (FailureMessage) list.get(4));
   }
}
