package app.playback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

/**
 * Reacts to a memory-trim level: 20 and above stops playback; 10 to 19 shrinks buffering once.
 */
public final class TrimMemoryTask implements Function0 {
    public final int level;
    public final PlaybackSession3 owner;

    public TrimMemoryTask(int i, PlaybackSession3 playbackSession3) {
        this.level = i;
        this.owner = playbackSession3;
    }

    @Override
    public final Object invoke() {
        int i = this.level;
        PlaybackSession3 playbackSession3 = this.owner;
        if (i >= 20) {
            PlaybackSession playbackSession = playbackSession3.playback;
            if (playbackSession != null && !playbackSession.disposed) {
                playbackSession.lifecycle.applyEvent(LifecycleEvent.UI_HIDDEN);
                playbackSession.pause();
            }
        } else if (i >= 10) {
            PlaybackSession playbackSession2 = playbackSession3.playback;
            if (playbackSession2 != null && !playbackSession2.disposed && playbackSession2.isActive && !playbackSession2.detached) {
                BufferProfileLoadControl assessResult = playbackSession2.abrController;
                synchronized (assessResult) {
                    // The frozen flag makes this reduction happen only once per controller, under
                    // its lock.
                    if (!assessResult.useReducedTarget) {
                        assessResult.useReducedTarget = true;
                        BufferProfile bufferProfile = assessResult.defaultProfile;
                        Intrinsics.checkNotNullParameter(bufferProfile, "profile");
                        // Target shrinks to three quarters, rounding down first: 1,000,003 bytes
                        // gives 250,000 * 3 = 750,000.
                        BufferProfile bufferProfileWithTargetBufferBytes = BufferProfile.withTargetBufferBytes(bufferProfile, (bufferProfile.targetBufferBytes / 4) * 3);
                        assessResult.currentProfile = bufferProfileWithTargetBufferBytes;
                        DefaultAllocator sink = assessResult.bufferAllocator;
                        sink.setTargetBufferSize(bufferProfileWithTargetBufferBytes.targetBufferBytes);
                        sink.trim();
                    }
                }
                playbackSession2.checkHealth(true);
                playbackSession2.publishSnapshot();
            }
        }
        return Unit.INSTANCE;
    }
}
