// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.ServiceDescriptionElement: what a manifest's
// ServiceDescription says, of which the DASH source reads the target live offset (Latency@target, ms).
package androidx.media3.exoplayer.dash.manifest;

/**
 * Holds only the target offset, while Media3's element also carries minimum and maximum offsets
 * and playback speeds.
 */
public final class ServiceDescriptionElement {
    public final long targetOffsetMs;

    ServiceDescriptionElement(long targetOffsetMs) {
        this.targetOffsetMs = targetOffsetMs;
    }
}
