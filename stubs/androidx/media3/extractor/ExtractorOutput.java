// Stand-in for Media3's androidx.media3.extractor.ExtractorOutput.
package androidx.media3.extractor;

public interface ExtractorOutput {
    TrackOutput track(int id, int type);

    void endTracks();

    void seekMap(SeekMap seekMap);
}
