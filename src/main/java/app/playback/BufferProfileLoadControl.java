/*
 * Implements Media3's LoadControl with start and loading thresholds read from a volatile
 * BufferProfile. Because of that, the synchronized setProfile and resetToDefault can swap the
 * profile while the player reads it from its own thread. setProfile records the new profile as the
 * default and applies either that profile or a reduced copy of it. Both setters resize the one
 * shared allocator. No back buffer is kept, and the allocator is reset on prepare and on release.
 */
package app.playback;

import androidx.media3.common.C;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import kotlin.jvm.internal.Intrinsics;

/**
 * Load control whose buffer thresholds come from a swappable [BufferProfile].
 */
public final class BufferProfileLoadControl implements LoadControl {
    /**
     * This is the only allocator handed to the player, and its target size follows the active
     * profile.
     */
    public final DefaultAllocator bufferAllocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
    public volatile BufferProfile currentProfile;
    public BufferProfile defaultProfile;
    /**
     * When true, setProfile applies the reduced target; resetToDefault is the only method here
     * that clears it.
     */
    public boolean useReducedTarget;

    public BufferProfileLoadControl(BufferProfile initialProfile) {
        this.defaultProfile = initialProfile;
        this.currentProfile = initialProfile;
        this.bufferAllocator.setTargetBufferSize(initialProfile.targetBufferBytes);
    }

    @Override
    public final void onPrepared(PlayerId playerId) {
        this.bufferAllocator.reset();
    }

    @Override
    public final void onTracksSelected(LoadControl.Parameters loadingInfo, TrackGroupArray trackGroupArray, ExoTrackSelection[] trackSelectionArray) {
    }

    @Override
    public final boolean shouldStartPlayback(LoadControl.Parameters loadingInfo) {
        long playbackPositionMs = loadingInfo.bufferedDurationUs / 1000;
        float playbackSpeed = loadingInfo.playbackSpeed;
        // Holds loadingInfo.rebuffering; when it is set, the start threshold rises from 1000 to
        // 2000 ms.
        boolean isPlaying = loadingInfo.rebuffering;
        BufferProfile profile = this.currentProfile;
        // Buffered time is divided by the playback speed, floored at 1, and compared with min(2000
        // or 1000, minBufferMs). Example: 3000 ms buffered at speed 2.0 gives 1500. With
        // minBufferMs 2500 the threshold is 1000 normally, so playback starts; while rebuffering
        // it is 2000, so playback waits.
        return ((long)(playbackPositionMs / Math.max(1.0f, playbackSpeed))) >= Math.min(isPlaying ? 2000 : 1000, profile.minBufferMs);
    }

    @Override
    public final boolean shouldContinueLoading(LoadControl.Parameters loadingInfo) {
        long playbackPositionMs = loadingInfo.bufferedDurationUs / 1000;
        int i;
        synchronized (this.bufferAllocator) {
            i = this.bufferAllocator.getTotalBytesAllocated();
        }
        BufferProfile profile = this.currentProfile;
        // Loading continues only while both limits hold: buffered time below minBufferMs and
        // allocated bytes below the target. Reaching either limit stops loading.
        return playbackPositionMs < profile.minBufferMs && i < profile.targetBufferBytes;
    }

    @Override
    public final Allocator getAllocator(PlayerId playerId) {
        return this.bufferAllocator;
    }

    @Override
    public final long getBackBufferDurationUs(PlayerId playerId) {
        return 0L;
    }

    @Override
    public final boolean retainBackBufferFromKeyframe(PlayerId playerId) {
        return false;
    }

    @Override
    public final void onStopped(PlayerId playerId) { }

    @Override
    public final void onReleased(PlayerId playerId) {
        this.bufferAllocator.reset();
    }

    public final synchronized void setProfile(BufferProfile newProfile) {
        this.defaultProfile = newProfile;
        // The reduced mode keeps three quarters of the profile's target
        BufferProfile activeProfile = this.useReducedTarget
            ? BufferProfile.withTargetBufferBytes(newProfile, (newProfile.targetBufferBytes / 4) * 3)
            : newProfile;
        this.currentProfile = activeProfile;
        this.bufferAllocator.setTargetBufferSize(activeProfile.targetBufferBytes);
        // trim frees cached segments beyond the new target right away.
        this.bufferAllocator.trim();
    }

    public final synchronized void resetToDefault() {
        // Nothing changes when the reduced mode is off and the default profile is already active.
        if (this.useReducedTarget || !Intrinsics.areEqual(this.currentProfile, this.defaultProfile)) {
            this.useReducedTarget = false;
            this.currentProfile = this.defaultProfile;
            // Unlike setProfile, this resizes the target without calling trim.
            this.bufferAllocator.setTargetBufferSize(this.defaultProfile.targetBufferBytes);
        }
    }
}
