// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.UtcTimingElement.
package androidx.media3.exoplayer.dash.manifest;

public final class UtcTimingElement {
    public final String schemeIdUri;
    public final String value;

    public UtcTimingElement(String schemeIdUri, String value) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
    }

    @Override
    public String toString() { return schemeIdUri + ", " + value; }
}
