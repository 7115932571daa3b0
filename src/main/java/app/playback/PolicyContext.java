package app.playback;

import app.android.protocol.AndroidDecoderPolicy;
import metrics.PolicyStats;

/**
 * Pairs a decoder policy with the stats gathered while applying it.
 */
public final class PolicyContext {
   public final AndroidDecoderPolicy policy;
   public PolicyStats stats;

   public PolicyContext(AndroidDecoderPolicy policy) {
      this.policy = policy;
      this.stats = new PolicyStats();
   }
}
