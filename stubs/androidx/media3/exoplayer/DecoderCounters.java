// Stand-in for Media3's androidx.media3.exoplayer.DecoderCounters.
package androidx.media3.exoplayer;

public final class DecoderCounters {
    public int decoderInitCount;
    public int decoderReleaseCount;
    public int queuedInputBufferCount;
    public int skippedInputBufferCount;
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedBufferCount;
    public int droppedInputBufferCount;
    public int maxConsecutiveDroppedBufferCount;
    public int droppedToKeyframeCount;
    public long totalVideoFrameProcessingOffsetUs;
    public int videoFrameProcessingOffsetCount;

    public synchronized void ensureUpdated() {}

    public void merge(DecoderCounters other) {
        decoderInitCount += other.decoderInitCount;
        decoderReleaseCount += other.decoderReleaseCount;
        queuedInputBufferCount += other.queuedInputBufferCount;
        skippedInputBufferCount += other.skippedInputBufferCount;
        renderedOutputBufferCount += other.renderedOutputBufferCount;
        skippedOutputBufferCount += other.skippedOutputBufferCount;
        droppedBufferCount += other.droppedBufferCount;
        droppedInputBufferCount += other.droppedInputBufferCount;
        maxConsecutiveDroppedBufferCount = Math.max(maxConsecutiveDroppedBufferCount, other.maxConsecutiveDroppedBufferCount);
        droppedToKeyframeCount += other.droppedToKeyframeCount;
        totalVideoFrameProcessingOffsetUs += other.totalVideoFrameProcessingOffsetUs;
        videoFrameProcessingOffsetCount += other.videoFrameProcessingOffsetCount;
    }
}
