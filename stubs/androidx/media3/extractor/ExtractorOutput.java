// Stand-in for Media3's androidx.media3.extractor.ExtractorOutput.
package androidx.media3.extractor;

public interface ExtractorOutput {
    ExtractorOutput PLACEHOLDER = new ExtractorOutput() {
        @Override public TrackOutput track(int id, int type) { throw new UnsupportedOperationException(); }
        @Override public void endTracks() { throw new UnsupportedOperationException(); }
        @Override public void seekMap(SeekMap seekMap) { throw new UnsupportedOperationException(); }
    };

    TrackOutput track(int id, int type);

    void endTracks();

    void seekMap(SeekMap seekMap);
}
