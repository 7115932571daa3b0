/*
 * A Runnable with two jobs chosen by its constructor. With a FlutterJNI owner it unregisters the
 * texture id if the engine is still attached. With a PlaybackSession owner it fires a scheduled
 * live-stream reload, and textureId then holds the session id the reload was scheduled for.
 */
package app.playback;

import io.flutter.embedding.engine.FlutterJNI;

public final class TextureReleaseTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final long textureId;

    public TextureReleaseTask(long textureId, FlutterJNI owner) {
        this.kind = 1;
        this.textureId = textureId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                PlaybackSession playbackSession = (PlaybackSession) this.owner;
                // Acts only while this task is still the session's pending reconnect, so a
                // replaced or cleared task does nothing. The delay is reset either way, but while
                // the session is suspended the task stays pending.
                if (playbackSession.pendingReconnect == this) {
                    playbackSession.reconnectDelayMs = 0L;
                    if (!playbackSession.isSuspended()) {
                        playbackSession.pendingReconnect = null;
                        // The id comparison skips the reload when the session id has changed since
                        // this task was scheduled.
                        if (!playbackSession.disposed && !playbackSession.detached && playbackSession.isActive && playbackSession.sessionId == this.textureId) {
                            playbackSession.reloadLiveStream();
                        }
                    }
                }
                return;
            }
            default: {
                FlutterJNI flutterJNI = (FlutterJNI) this.owner;
                // Unregistering is skipped once the engine has detached.
                if (flutterJNI.isAttached()) {
                    flutterJNI.unregisterTexture(this.textureId);
                }
                return;
            }
        }
    }

    public TextureReleaseTask(long textureId, PlaybackSession owner) {
        this.kind = 0;
        this.owner = owner;
        this.textureId = textureId;
    }
}
