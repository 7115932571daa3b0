package app.network;

import app.playback.DashProtocolException;
import app.playback.HttpStatusException;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import kotlin.jvm.functions.Function0;

/**
 * Retry policy of a MediaHttpClient with a NetworkConfiguration: GET and HEAD requests that fail on
 * a connection, a timeout, a truncated body or a retryable status (reported as 599) are tried again
 * up to maxRetries times, after a delay that doubles from baseRetryDelayMs up to maxRetryDelayMs.
 */
public final class RetryPolicy {
    public final app.playback.NetworkConfiguration config;
    /** Returns the wall-clock time in milliseconds (a Long). */
    public final Function0 clock;

    public RetryPolicy(app.playback.NetworkConfiguration config, Function0 clock) {
        this.config = config;
        this.clock = clock;
    }

    public final long now() {
        return ((Number) clock.invoke()).longValue();
    }

    /**
     * The delay before retry number attempt + 1 (attempt counts the retries already made), or null
     * when the request must not be retried.
     */
    public final Long delayFor(int attempt, String method, IOException cause) {
        // attempt 0 is the first failure. With maxRetries 3, the failure at attempt 3 is final.
        if (attempt >= config.maxRetries) {
            return null;
        }
        // Only GET and HEAD are retried; any other method, or a null method, gets no retry.
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            return null;
        }
        if (!isRetryable(cause)) {
            return null;
        }
        long delay = config.baseRetryDelayMs;
        // Example with base 500 and max 4000: attempt 0 gives 500, attempt 2 gives 2000, and
        // attempt 5 stops doubling at 4000.
        for (int i = 0; i < attempt && delay < config.maxRetryDelayMs; i++) {
            delay *= 2;
        }
        // The result is clamped into 0..maxRetryDelayMs, so a negative base or cap gives 0.
        return Math.max(0L, Math.min(delay, config.maxRetryDelayMs));
    }

    public static boolean isRetryable(IOException cause) {
        if (cause instanceof HttpStatusException) {
            // Any HTTP status other than 599 is final.
            return ((HttpStatusException) cause).status == 599;
        }
        // A deliberate protocol rejection (unsafe resume, changed representation, bad redirect) is
        // final; a truncated body is not.
        if (cause instanceof DashProtocolException) {
            return false;
        }
        if (cause instanceof ProtocolException) {
            return false;
        }
        // A socket timeout is retried, while any other interrupted I/O is final.
        if (cause instanceof InterruptedIOException && !(cause instanceof SocketTimeoutException)) {
            return false;
        }
        // Everything else is retried, including connection failures and an EOFException from a
        // truncated body.
        return true;
    }
}
