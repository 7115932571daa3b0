// Stand-in for Media3's androidx.media3.exoplayer.text.TextOutput (cue callbacks not modelled).
package androidx.media3.exoplayer.text;

public interface TextOutput {}
