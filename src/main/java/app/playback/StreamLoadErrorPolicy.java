package app.playback;

import androidx.media3.common.C;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

/**
 * Load error policy of managed-network and RTMP sources: the loader does not retry, because a
 * managed source's MediaHttpClient already retries under its network policy and an RTMP failure goes
 * to the session's reconnect. Only kind 0 is constructed.
 */
public final class StreamLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {
    public final int kind;

    public StreamLoadErrorPolicy(int kind) {
        // A minimum loadable retry count of zero.
        super(0);
        this.kind = kind;
    }

    @Override
    public final long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        // TIME_UNSET makes the loader treat every load error as fatal instead of scheduling a
        // retry.
        return C.TIME_UNSET;
    }
}
