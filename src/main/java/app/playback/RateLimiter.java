package app.playback;

/**
 * Gate that RingBufferOutputStream passes before and after every write; the RTMP client's gate
 * is the connection's liveness check, so a closed or timed-out connection stops writing.
 */
public interface RateLimiter {
    /**
     * Called before and after every write; an exception thrown here ends that write.
     */
    void acquire();
}
