// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.EventStream: the app hands a period's on to the
// periods that it makes and reads nothing of them, so the stand-in parser reads none and it holds nothing.
package androidx.media3.exoplayer.dash.manifest;

public final class EventStream {
}
