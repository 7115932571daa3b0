package app.playback;

/**
 * Request tag through which MediaResponseInterceptor hands back the real status of a retryable
 * response (408, 503, 421) that it reports as 599; 0 while none was seen.
 */
public final class RetryTag {
    /**
     * 0 until a retryable status is recorded; the field is neither volatile nor locked.
     */
    public int statusCode;
}
