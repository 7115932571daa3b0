// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.UtcTimingElement: the app refuses a manifest with a
// UTCTiming element and hands the (absent) one on to the manifests that it makes, so the stand-in parser reads
// none and it holds nothing.
package androidx.media3.exoplayer.dash.manifest;

/**
 * Holds no scheme or value, unlike Media3's element, which keeps schemeIdUri and value.
 */
public final class UtcTimingElement {
}
