package app.playback;

import java.util.concurrent.atomic.AtomicLong;

/** Running total of the network bytes a session has received. */
public final class ByteCounter {
    /**
     * Atomic, so network threads can add bytes without a shared lock. It starts at zero.
     */
    public final AtomicLong counter = new AtomicLong();
}
