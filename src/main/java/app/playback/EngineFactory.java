package app.playback;

import app.android.protocol.AndroidDecoderPolicy;
import app.android.protocol.AndroidPlayerOptionsMessage;
import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.LoadOptionsMessage;
import app.android.protocol.NetworkPolicy;
import app.android.protocol.NetworkPolicyKind;

/**
 * Builds a player's configuration from the load request: buffer mode, the decoder policy (the load's
 * override before the player's), the position interval and, for a MANAGED network policy, its
 * network configuration; otherwise the platform's: OkHttp's 10 s timeouts and 20 redirects, Media3's
 * 3 retries backing off from 1 s to 5 s. Load validation has already required every field of a
 * MANAGED policy.
 */
public final class EngineFactory {
    public static PlayerConfiguration create(AndroidSourceMessage source, LoadOptionsMessage options, AndroidPlayerOptionsMessage playerOptions) {
        NetworkPolicy policy = source.networkPolicy;
        // Kept when the policy is null or not MANAGED.
        NetworkConfiguration network = new NetworkConfiguration(10_000, 10_000, 3, 1_000L, 5_000L, 20);
        if (policy != null && policy.kind == NetworkPolicyKind.MANAGED) {
            // Timeouts, retries and redirects are narrowed to int; the retry delays stay long.
            network = new NetworkConfiguration((int) policy.connectTimeoutMs.longValue(), (int) policy.readTimeoutMs.longValue(),
                    (int) policy.maxRetries.longValue(), policy.minRetryDelayMs, policy.maxRetryDelayMs, (int) policy.maxRedirects.longValue());
        }
        // A null override falls back to the player's policy; its enum name is what the
        // configuration keeps.
        AndroidDecoderPolicy decoderPolicy = options.decoderPolicyOverride != null ? options.decoderPolicyOverride : playerOptions.decoderPolicy;
        // bufferMode is the buffer preset name that PlaybackSession and SharedHelpers.resolveBufferProfile
        // read ("lowLatency", "stable", "automatic"), not a BufferKind name: the load carries no latency
        // preset (the live mode is chosen later), so a player starts on "automatic".
        return new PlayerConfiguration("automatic", decoderPolicy.name(), playerOptions.positionUpdateIntervalMs, network);
    }
}
