/*
 * Immutable bundle of connection settings: connect and read timeouts, a retry count with base and
 * maximum retry delays, and a redirect limit. The constructor stores every value as given with no
 * checks, so zero or negative values pass through unchanged and take their meaning from the code
 * that reads them. equals compares all six fields, and hashCode folds them in constructor order.
 */
package app.playback;

public final class NetworkConfiguration {
    public NetworkConfiguration(int connectTimeoutMs, int readTimeoutMs, int maxRetries, long baseRetryDelayMs,
                                long maxRetryDelayMs, int maxRedirects) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.maxRetries = maxRetries;
        this.baseRetryDelayMs = baseRetryDelayMs;
        this.maxRetryDelayMs = maxRetryDelayMs;
        this.maxRedirects = maxRedirects;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkConfiguration)) return false;
        NetworkConfiguration that = (NetworkConfiguration) o;
        if (this.connectTimeoutMs != that.connectTimeoutMs) return false;
        if (this.readTimeoutMs != that.readTimeoutMs) return false;
        if (this.maxRetries != that.maxRetries) return false;
        if (this.baseRetryDelayMs != that.baseRetryDelayMs) return false;
        if (this.maxRetryDelayMs != that.maxRetryDelayMs) return false;
        if (this.maxRedirects != that.maxRedirects) return false;
        return true;
    }


    public int hashCode() {
        // Ints join the fold directly and longs join through Long.hashCode; for example, connect
        // 10000 and read 20000 give 31*10000+20000 = 330000 after the second step.
        int result = Integer.hashCode(connectTimeoutMs);
        result = 31 * result + readTimeoutMs;
        result = 31 * result + maxRetries;
        result = 31 * result + Long.hashCode(baseRetryDelayMs);
        result = 31 * result + Long.hashCode(maxRetryDelayMs);
        result = 31 * result + maxRedirects;
        return result;
    }


    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NetworkConfiguration(")
                .append("connectTimeoutMs=").append(connectTimeoutMs)
                .append(", readTimeoutMs=").append(readTimeoutMs)
                .append(", maxRetries=").append(maxRetries)
                .append(", baseRetryDelayMs=").append(baseRetryDelayMs)
                .append(", maxRetryDelayMs=").append(maxRetryDelayMs)
                .append(", maxRedirects=").append(maxRedirects);
        b.append(')');
        return b.toString();
    }

    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final int maxRetries;
    public final long baseRetryDelayMs;
    public final long maxRetryDelayMs;
    public final int maxRedirects;
}
