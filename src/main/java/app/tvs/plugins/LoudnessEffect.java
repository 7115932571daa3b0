/*
 * Pairs an audio session id with the LoudnessEnhancer attached to it. AudioGainPlugin compares
 * sessionId to decide whether an owner's enhancer can be reused.
 */
package app.tvs.plugins;

import android.media.audiofx.LoudnessEnhancer;

import kotlin.jvm.internal.Intrinsics;

public final class LoudnessEffect {
    public final int sessionId;
    public final LoudnessEnhancer enhancer;

    public LoudnessEffect(int sessionId, LoudnessEnhancer enhancer) {
        this.sessionId = sessionId;
        this.enhancer = enhancer;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoudnessEffect)) {
            return false;
        }
        LoudnessEffect other = (LoudnessEffect) obj;
        // Equality and hashCode both combine the session id with the enhancer's own equals and
        // hashCode.
        return this.sessionId == other.sessionId && Intrinsics.areEqual(this.enhancer, other.enhancer);
    }

    @Override
    public final int hashCode() {
        return (Integer.hashCode(this.sessionId) * 31) + this.enhancer.hashCode();
    }

    @Override
    public final String toString() {
        return "Effect(sessionId=" + this.sessionId + ", enhancer=" + this.enhancer + ")";
    }
}
