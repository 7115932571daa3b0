package app.playback;

import M.V_2;
import M.z0_2;
import N2.j_2;
import a0.A0_2;
import a0.J_2;
import a0.K_2;
import a0.p0_2;
import app.common.ChunkWriter;
import app.events.SessionEventSink;
import app.track.DrmHostApiHandler;
import z2.p_2;

/**
 * Wraps a media period so the source can release its track groups when the period is released; all
 * period calls go to the delegate.
 */
public final class GroupedMediaPeriod implements K_2 {
    public final K_2 delegate;
    public final ChunkWriter groups;
    public Object pendingGroups;
    public GroupedMediaPeriod(K_2 mediaPeriod, ChunkWriter trackGroupRegistry) {
        j_2.e("groups", trackGroupRegistry);
        this.delegate = mediaPeriod;
        this.groups = trackGroupRegistry;
        // Starts with an empty group list; GroupedMediaSource.s iterates this list when releasing.
        this.pendingGroups = p_2.k_3;
    }
    @Override
    public final long b(long j2, z0_2 p1) {
        j_2.e("p1", p1);
        return this.delegate.b(j2, p1);
    }
    @Override
    public final boolean d() {
        return this.delegate.d();
    }
    @Override
    public final long f(DrmHostApiHandler[] selections, boolean[] retainStreams, p0_2[] currentStreams, boolean[] streamResetFlags, long positionUs) {
        // Null checks the three array arguments; streamResetFlags is passed on unchecked.
        j_2.e("p0", selections);
        j_2.e("p1", retainStreams);
        j_2.e("p2", currentStreams);
        return this.delegate.f(selections, retainStreams, currentStreams, streamResetFlags, positionUs);
    }
    @Override
    public final long k() {
        return this.delegate.k();
    }
    @Override
    public final long l() {
        return this.delegate.l();
    }
    @Override
    public final A0_2 n() {
        A0_2 trackGroups = this.delegate.n();
        // Fails fast if the delegate returns null track groups.
        j_2.d("getTrackGroups(...)", trackGroups);
        return trackGroups;
    }
    @Override
    public final long r() {
        return this.delegate.r();
    }
    @Override
    public final boolean t(V_2 loadingInfo) {
        return this.delegate.t(loadingInfo);
    }
    @Override
    public final void u() {
        this.delegate.u();
    }
    @Override
    public final void v(long positionUs, boolean fromKeyframes) {
        this.delegate.v(positionUs, fromKeyframes);
    }
    @Override
    public final long w(long j2) {
        return this.delegate.w(j2);
    }
    @Override
    public final void x(J_2 callback, long j2) {
        // The callback is wrapped so preparation events pass through this period before reaching
        // the caller.
        SessionEventSink sessionEventSink = new SessionEventSink(this, 5, callback);
        this.delegate.x(sessionEventSink, j2);
    }
    @Override
    public final void y(long positionUs) {
        this.delegate.y(positionUs);
    }
}
