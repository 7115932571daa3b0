/*
 * Reacts to a system memory-trim level on the engine's current session. Levels at or above
 * TRIM_MEMORY_UI_HIDDEN send a UI_HIDDEN lifecycle event to a live session and pause it. Levels
 * from TRIM_MEMORY_RUNNING_LOW up to that point act only on an active, attached session: they
 * shrink the buffer target once, then check health and publish a snapshot. Lower levels do
 * nothing.
 */
package app.playback;

import android.content.ComponentCallbacks2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

public final class TrimMemoryTask implements Function0 {
    public final int level;
    public final Media3Engine owner;

    public TrimMemoryTask(int level, Media3Engine engine) {
        this.level = level;
        this.owner = engine;
    }

    @Override
    public final Object invoke() {
        Media3Engine engine = this.owner;
        if (this.level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            PlaybackSession playbackSession = engine.playback;
            if (playbackSession != null && !playbackSession.disposed) {
                playbackSession.lifecycle.applyEvent(LifecycleEvent.UI_HIDDEN);
                playbackSession.pause();
            }
        } else if (this.level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            PlaybackSession playbackSession = engine.playback;
            if (playbackSession != null && !playbackSession.disposed && playbackSession.isActive && !playbackSession.detached) {
                BufferProfileLoadControl selector = playbackSession.abrController;
                synchronized (selector) {
                    // The useReducedTarget flag makes this reduction happen only once per controller, under
                    // its lock.
                    if (!selector.useReducedTarget) {
                        selector.useReducedTarget = true;
                        BufferProfile bufferProfile = selector.defaultProfile;
                        Intrinsics.checkNotNullParameter(bufferProfile, "profile");
                        // The new target is three quarters of the default profile's target,
                        // divided first: 16000000 gives 12000000, and 10 gives 6. Dividing first
                        // also keeps the multiply within int range.
                        BufferProfile bufferProfileWithTargetBufferBytes = BufferProfile.withTargetBufferBytes(bufferProfile, (bufferProfile.targetBufferBytes / 4) * 3);
                        selector.currentProfile = bufferProfileWithTargetBufferBytes;
                        DefaultAllocator sink = selector.bufferAllocator;
                        sink.setTargetBufferSize(bufferProfileWithTargetBufferBytes.targetBufferBytes);
                        // Lowers the allocator's target and then frees its unused allocations
                        // above that target.
                        sink.trim();
                    }
                }
                // Health check and snapshot run on every call in this band, even after the
                // reduction has already been applied.
                playbackSession.checkHealth(true);
                playbackSession.publishSnapshot();
            }
        }
        return Unit.INSTANCE;
    }
}
