// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.ProgramInformation: the app hands a manifest's on
// to the manifests that it makes and reads nothing of it, so the stand-in parser reads none and it holds nothing.
package androidx.media3.exoplayer.dash.manifest;

public final class ProgramInformation {
}
