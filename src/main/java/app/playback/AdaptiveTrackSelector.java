package app.playback;

/**
 * Load control whose buffer thresholds come from a swappable [BufferProfile].
 */
public final class AdaptiveTrackSelector implements M.T_2 {
    public final e0.e_2 bufferAllocator = new e0.e_2();
    public volatile BufferProfile currentProfile;
    public BufferProfile defaultProfile;
    public boolean useReducedTarget;

    public AdaptiveTrackSelector(BufferProfile initialProfile) {
        this.defaultProfile = initialProfile;
        this.currentProfile = initialProfile;
        this.bufferAllocator.b(initialProfile.targetBufferBytes);
    }

    @Override
    public final void d(N.r_2 playerId) {
        this.bufferAllocator.a();
    }

    @Override
    public final void c(M.S_2 loadingInfo, a0.A0_2 trackGroupArray, d0.r_2[] trackSelectionArray) {
    }

    @Override
    public final boolean e(M.S_2 loadingInfo) {
        // Example for e: position 3,000,000 at speed 2.0 gives 3000 / 2 = 1500. That is compared
        // with min(2000 while playing, else 1000, bufferForPlaybackMs). Speeds below 1 are clamped
        // to 1, so slow playback never raises the value.
        long playbackPositionMs = loadingInfo.d / 1000;
        float playbackSpeed = loadingInfo.e;
        boolean isPlaying = loadingInfo.f;
        BufferProfile profile = this.currentProfile;
        return ((long)(playbackPositionMs / Math.max(1.0f, playbackSpeed))) >= Math.min(isPlaying ? 2000 : 1000, profile.bufferForPlaybackMs);
    }

    @Override
    public final boolean h(M.S_2 loadingInfo) {
        long playbackPositionMs = loadingInfo.d / 1000;
        int i;
        // Both allocator fields are read under the allocator's lock, so the product comes from one
        // consistent state.
        synchronized (this.bufferAllocator) {
            i = this.bufferAllocator.n * this.bufferAllocator.l;
        }
        BufferProfile profile = this.currentProfile;
        // Loading continues only while both the position and the allocated total stay below the
        // profile's limits.
        return playbackPositionMs < profile.minBufferMs && i < profile.targetBufferBytes;
    }

    /**
     * Every player id gets the same allocator instance.
     */
    @Override
    public final e0.b_2 j(N.r_2 playerId) {
        return this.bufferAllocator;
    }

    @Override
    public final long b(N.r_2 playerId) {
        return 0L;
    }

    @Override
    public final boolean g(N.r_2 playerId) {
        return false;
    }

    @Override
    public final void f(N.r_2 playerId) { }

    @Override
    public final void i(N.r_2 playerId) {
        this.bufferAllocator.a();
    }

    public final synchronized void setProfile(BufferProfile newProfile) {
        // defaultProfile keeps the unreduced profile, which resetToDefault restores.
        this.defaultProfile = newProfile;
        // The reduced mode keeps three quarters of the profile's target
        BufferProfile activeProfile = this.useReducedTarget
            ? BufferProfile.withTargetBufferBytes(newProfile, (newProfile.targetBufferBytes / 4) * 3)
            : newProfile;
        // The target was divided before multiplying: 10,000,003 gives 2,500,000 * 3 = 7,500,000.
        // This avoids int overflow for targets near Integer.MAX_VALUE.
        this.currentProfile = activeProfile;
        this.bufferAllocator.b(activeProfile.targetBufferBytes);
        this.bufferAllocator.e();
    }

    public final synchronized void resetToDefault() {
        if (this.useReducedTarget || !N2.j_2.a(this.currentProfile, this.defaultProfile)) {
            this.useReducedTarget = false;
            this.currentProfile = this.defaultProfile;
            this.bufferAllocator.b(this.defaultProfile.targetBufferBytes);
        }
    }
}
