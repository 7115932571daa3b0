/*
 * Identifies a session by a required session id and an optional load request id, both part of
 * equality.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class SessionIdentity {
    public final String sessionId;
    public final String loadRequestId;

    public SessionIdentity(String sessionId, String loadRequestId) {
        // Only sessionId is checked; loadRequestId may be null.
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        this.sessionId = sessionId;
        this.loadRequestId = loadRequestId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SessionIdentity)) return false;
        SessionIdentity other = (SessionIdentity) obj;
        // areEqual is null-safe, so two identities with the same session id and no load request id
        // are equal.
        return Intrinsics.areEqual(this.sessionId, other.sessionId) && Intrinsics.areEqual(this.loadRequestId, other.loadRequestId);
    }

    /**
     * E.g. session id "a" with no load request id hashes to 97 * 31 = 3007.
     */
    @Override
    public final int hashCode() {
        // A null loadRequestId, which construction allows, hashes to 0.
        return (this.loadRequestId == null ? 0 : this.loadRequestId.hashCode()) + (this.sessionId.hashCode() * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("YlSessionIdentity(sessionId=");
        sb.append(this.sessionId);
        sb.append(", loadRequestId=");
        sb.append(this.loadRequestId);
        sb.append(")");
        return sb.toString();
    }
}
