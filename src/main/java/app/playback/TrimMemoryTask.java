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
            PlaybackSession playbackSession = playbackSession3.getPlayback();
            if (playbackSession != null && !playbackSession.disposed) {
                playbackSession.lifecycle.A(LifecycleEvent.UI_HIDDEN);
                playbackSession.stop();
            }
        } else if (i >= 10) {
            PlaybackSession playbackSession2 = playbackSession3.getPlayback();
            if (playbackSession2 != null && !playbackSession2.disposed && playbackSession2.isPlaying && !playbackSession2.isClosing) {
                AssessResult assessResult = playbackSession2.abrController;
                synchronized (assessResult) {
                    // The frozen flag makes this reduction happen only once per controller, under
                    // its lock.
                    if (!assessResult.frozen) {
                        assessResult.frozen = true;
                        BufferProfile bufferProfile = assessResult.profile;
                        Intrinsics.checkNotNullParameter(bufferProfile, "profile");
                        // Target shrinks to three quarters, rounding down first: 1,000,003 bytes
                        // gives 250,000 * 3 = 750,000.
                        BufferProfile bufferProfileWithTargetBufferBytes = BufferProfile.withTargetBufferBytes(bufferProfile, (bufferProfile.targetBufferBytes / 4) * 3);
                        assessResult.updated = bufferProfileWithTargetBufferBytes;
                        DefaultAllocator sink = assessResult.sink;
                        sink.setTargetBufferSize(bufferProfileWithTargetBufferBytes.targetBufferBytes);
                        sink.trim();
                    }
                }
                playbackSession2.pollStats(true);
                playbackSession2.publishState();
            }
        }
        return Unit.INSTANCE;
    }
}
