package app.playback;

import java.util.Objects;

/**
 * Identifies one protected surface: the player, the surface, the surface's generation and the
 * Dart-side session id. It keys SessionRegistry.byKey, so equality covers all four fields.
 * SharedHelpers.toPlayerRecord turns it into the AndroidProtectedSurfaceMessage sent on the wire;
 * the constructor takes the fields in that message's constructor order.
 */
public final class SessionInfo {
    public final long playerId;
    public final long surfaceId;
    public final long generation;
    public final String sessionId;

    public SessionInfo(long playerId, long surfaceId, long generation, String sessionId) {
        this.playerId = playerId;
        this.surfaceId = surfaceId;
        this.generation = generation;
        this.sessionId = sessionId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionInfo)) {
            return false;
        }
        SessionInfo that = (SessionInfo) other;
        // sessionId is compared with Objects.equals, so two null session ids count as equal. The
        // three ids must match exactly.
        return this.playerId == that.playerId && this.surfaceId == that.surfaceId && this.generation == that.generation && Objects.equals(this.sessionId, that.sessionId);
    }

    @Override
    public final int hashCode() {
        // This hashes the same four fields that equals compares. Changing one without the other
        // makes byKey lookups miss entries that are present.
        return Objects.hash(this.playerId, this.surfaceId, this.generation, this.sessionId);
    }

    @Override
    public final String toString() {
        return "SessionInfo(playerId=" + this.playerId + ", surfaceId=" + this.surfaceId + ", generation=" + this.generation + ", sessionId=" + this.sessionId + ")";
    }
}
