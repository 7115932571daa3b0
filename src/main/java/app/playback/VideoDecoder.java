package app.playback;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import common.NalSplitter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import kotlin.ResultKt;
import utils.ObjectUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

/**
 * Wraps a hardware MediaCodec that renders to a surface; close() stops and releases it.
 */
public final class VideoDecoder implements AutoCloseable {
    public final MediaCodec codec;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public final byte[] codecConfig;
    public boolean needsConfigResend;

    public final Function0 cancelSignal;
    public long startTimeUs;
    public boolean outputSeen;
    public boolean inputEnded;

    public VideoDecoder(StreamInfo videoStream, Surface surface, String str, byte[] bArr, Function0 cancelSignal) throws IOException {
        Intrinsics.checkNotNullParameter(videoStream, "stream");
        StreamCodec videoCodec = videoStream.codec;
        Intrinsics.checkNotNullParameter(surface, "surface");
        Intrinsics.checkNotNullParameter(str, "codecName");
        Intrinsics.checkNotNullParameter(bArr, "codecConfig");
        this.cancelSignal = cancelSignal;
        MediaCodec mediaCodec = MediaCodec.createByCodecName(str);
        Intrinsics.checkNotNullExpressionValue(mediaCodec, "createByCodecName(...)");
        this.codec = mediaCodec;
        // The config bytes are copied so later changes by the caller cannot alter what is sent to
        // the codec.
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        Intrinsics.checkNotNullExpressionValue(bArrCopyOf, "copyOf(...)");
        this.codecConfig = ObjectUtils.normalize(bArrCopyOf);
        try {
            MediaCodecInfo codecInfo = this.codec.getCodecInfo();
            Intrinsics.checkNotNullExpressionValue(codecInfo, "getCodecInfo(...)");
            // Only hardware-accelerated, non-software codecs on API 29+ are accepted; any other
            // codec fails with DECODER_UNAVAILABLE.
            if (Build.VERSION.SDK_INT >= 29 && codecInfo.isHardwareAccelerated() && !codecInfo.isSoftwareOnly()) {
                String str2 = DecoderSelector.mimeType(videoCodec);
                if (str2 == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                MediaFormat mediaFormatCreateVideoFormat = MediaFormat.createVideoFormat(str2, videoStream.width, videoStream.height);
                Intrinsics.checkNotNullExpressionValue(mediaFormatCreateVideoFormat, "createVideoFormat(...)");
                double d = videoStream.frameRate;
                // A non-positive frame rate is treated as unknown and left out of the format.
                if (d > 0.0d) {
                    mediaFormatCreateVideoFormat.setFloat("frame-rate", (float) d);
                }
                if (bArr.length != 0) {
                    // Non-H.264 codecs take the whole config as csd-0; H.264 needs SPS and PPS
                    // split into csd-0 and csd-1.
                    if (videoCodec != StreamCodec.H264) {
                        mediaFormatCreateVideoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(this.codecConfig));
                    } else {
                        byte[][] bArrSplit = NalSplitter.split(this.codecConfig);
                        if (bArrSplit == null) {
                            throw new AudioDecodeException(ErrorKind.DECODER_UNSUPPORTED, null);
                        }
                        byte[] bArr2 = new byte[0];
                        ArrayList arrayList = new ArrayList();
                        for (byte[] bArr3 : bArrSplit) {
                            boolean z = false;
                            // The NAL type is read from byte 4, just past a four-byte start code;
                            // type 7 is SPS, and units of 4 bytes or fewer never match.
                            if ((bArr3.length > 4 ? bArr3[4] & 31 : -1) == 7) {
                                z = true;
                            }
                            if (z) {
                                arrayList.add(bArr3);
                            }
                        }
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            byte[] bArr4 = (byte[]) it.next();
                            Intrinsics.checkNotNull(bArr4);
                            int length = bArr2.length;
                            int length2 = bArr4.length;
                            byte[] bArrCopyOf2 = Arrays.copyOf(bArr2, length + length2);
                            System.arraycopy(bArr4, 0, bArrCopyOf2, length, length2);
                            Intrinsics.checkNotNull(bArrCopyOf2);
                            bArr2 = bArrCopyOf2;
                        }
                        ArrayList arrayList2 = new ArrayList();
                        for (byte[] bArr5 : bArrSplit) {
                            boolean z2 = false;
                            // Type 8 NAL units are PPS; all of them are concatenated in order like
                            // the SPS units.
                            if ((bArr5.length > 4 ? bArr5[4] & 31 : -1) == 8) {
                                z2 = true;
                            }
                            if (z2) {
                                arrayList2.add(bArr5);
                            }
                        }
                        byte[] bArr6 = new byte[0];
                        Iterator it2 = arrayList2.iterator();
                        while (it2.hasNext()) {
                            byte[] bArr7 = (byte[]) it2.next();
                            Intrinsics.checkNotNull(bArr7);
                            int length3 = bArr6.length;
                            int length4 = bArr7.length;
                            byte[] bArrCopyOf3 = Arrays.copyOf(bArr6, length3 + length4);
                            System.arraycopy(bArr7, 0, bArrCopyOf3, length3, length4);
                            Intrinsics.checkNotNull(bArrCopyOf3);
                            bArr6 = bArrCopyOf3;
                        }
                        // Both SPS and PPS must be present, otherwise the stream is rejected as
                        // unsupported.
                        if (bArr2.length == 0 || bArr6.length == 0) {
                            throw new AudioDecodeException(ErrorKind.DECODER_UNSUPPORTED, null);
                        }
                        mediaFormatCreateVideoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(bArr2));
                        mediaFormatCreateVideoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(bArr6));
                    }
                }
                this.codec.configure(mediaFormatCreateVideoFormat, surface, null, 0);
                this.codec.start();
                return;
            }
            throw new AudioDecodeException(ErrorKind.DECODER_UNAVAILABLE, null);
        } catch (Throwable th) {
            // the codec is only released when setup fails
            this.codec.release();
            throw th;
        }
    }

    // Drains all available output buffers; returns whether any of them was rendered.
    public final boolean drainOutput() {
        boolean rendered = false;
        while (true) {
            MediaCodec mediaCodec = this.codec;
            MediaCodec.BufferInfo bufferInfo = this.bufferInfo;
            int iDequeueOutputBuffer = mediaCodec.dequeueOutputBuffer(bufferInfo, 0L);
            // -2 is a format change and counts as output seen; -1 means nothing more is ready,
            // ending the drain.
            if (iDequeueOutputBuffer == -2) {
                this.outputSeen = true;
            } else if (iDequeueOutputBuffer == -1) {
                return rendered;
            } else if (iDequeueOutputBuffer >= 0) {
                this.outputSeen = true;
                this.inputEnded = this.inputEnded || (bufferInfo.flags & 4) != 0;
                int flags = bufferInfo.flags;
                // A buffer is rendered only if it is not codec config, not an empty end-of-stream
                // marker, and not earlier than the seek start time.
                boolean z = (flags & 2) == 0 && ((flags & 4) == 0 || bufferInfo.size != 0) && bufferInfo.presentationTimeUs >= this.startTimeUs;
                mediaCodec.releaseOutputBuffer(iDequeueOutputBuffer, z);
                rendered = rendered || z;
            }
        }
    }

    /**
     * Queues an end-of-stream marker and drains until the codec reports it, polling every 1 ms for
     * at most 5 s; returns whether any frame was rendered. Does nothing if input already ended.
     */
    public final boolean finishStream() {
        boolean zQueueInput = false;
        if (this.inputEnded) {
            return false;
        }
        if (queueInput(new byte[0], 0L, 4)) {
            zQueueInput = true;
        }
        long nanoTime = System.nanoTime() + 5000000000L;
        while (!this.inputEnded) {
            if (((Boolean) this.cancelSignal.invoke()).booleanValue()) {
                throw new CancellationException();
            }
            if (System.nanoTime() >= nanoTime) {
                throw new AudioDecodeException(ErrorKind.DECODER_UNAVAILABLE, null);
            }
            if (drainOutput() || zQueueInput) {
                zQueueInput = true;
            }
            if (!this.inputEnded) {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
            }
        }
        return zQueueInput;
    }

    @Override
    public final void close() {
        MediaCodec mediaCodec = this.codec;
        try {
            mediaCodec.stop();
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        mediaCodec.release();
    }

    public final void seek(long j) {
        // Config is resent after a flush only when the codec has produced no output yet and config
        // bytes exist.
        this.needsConfigResend = !this.outputSeen && this.codecConfig.length != 0;
        this.codec.flush();
        this.inputEnded = false;
        this.startTimeUs = j;
    }

    /**
     * Waits up to 5 s for an input buffer, draining output in between so the codec can free
     * buffers; a payload larger than the buffer is rejected.
     */
    public final boolean queueInput(byte[] bArr, long j, int i) {
        long nanoTime = System.nanoTime() + 5000000000L;
        boolean z = false;
        while (true) {
            if (((Boolean) this.cancelSignal.invoke()).booleanValue() || Thread.currentThread().isInterrupted()) {
                throw new CancellationException();
            }
            if (System.nanoTime() >= nanoTime) {
                throw new AudioDecodeException(ErrorKind.DECODER_UNAVAILABLE, null);
            }
            MediaCodec mediaCodec = this.codec;
            int iDequeueInputBuffer = mediaCodec.dequeueInputBuffer(5000L);
            if (iDequeueInputBuffer < 0) {
                z = drainOutput() || z;
            } else {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(iDequeueInputBuffer);
                if (inputBuffer == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                inputBuffer.clear();
                if (bArr.length > inputBuffer.remaining()) {
                    throw new AudioDecodeException(ErrorKind.DECODER_UNSUPPORTED, null);
                }
                inputBuffer.put(bArr);
                this.codec.queueInputBuffer(iDequeueInputBuffer, 0, bArr.length, j, i);
                return drainOutput() || z;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
