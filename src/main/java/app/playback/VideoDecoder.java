/*
 * Wraps an Android MediaCodec video decoder that renders into a Surface. The constructor requires
 * API 29 or later and a hardware-accelerated codec that isn't software-only. It builds the format
 * from the stream size, the frame rate and codec-specific data, then configures and starts the
 * codec, releasing it if setup fails. queueInput feeds one access unit and drainOutput releases
 * ready frames, both polling cancelSignal. seek flushes and sets the time before which frames are
 * dropped. finishStream sends end-of-stream and waits for it to come out. close stops the codec
 * and releases it.
 */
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
import utils.CodecConfigNormalizer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class VideoDecoder implements AutoCloseable {
    public final MediaCodec codec;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Normalized copy of the caller's config; later changes to the caller's array don't reach it.
     */
    public final byte[] codecConfig;
    /**
     * Set by seek; no shown method reads it.
     */
    public boolean needsConfigResend;

    public final Function0 cancelSignal;
    /**
     * Output frames stamped earlier than this are released without rendering.
     */
    public long startTimeUs;
    /**
     * Set by the first format change or output buffer; until then seek marks the config for
     * resending.
     */
    public boolean outputSeen;
    /**
     * Set once a buffer flagged END_OF_STREAM is dequeued, and cleared only by seek.
     */
    public boolean inputEnded;

    public VideoDecoder(StreamInfo videoStream, Surface surface, String codecName, byte[] codecConfig, Function0 cancelSignal) throws IOException {
        Intrinsics.checkNotNullParameter(videoStream, "stream");
        StreamCodec videoCodec = videoStream.codec;
        Intrinsics.checkNotNullParameter(surface, "surface");
        Intrinsics.checkNotNullParameter(codecName, "codecName");
        Intrinsics.checkNotNullParameter(codecConfig, "codecConfig");
        this.cancelSignal = cancelSignal;
        MediaCodec mediaCodec = MediaCodec.createByCodecName(codecName);
        Intrinsics.checkNotNullExpressionValue(mediaCodec, "createByCodecName(...)");
        this.codec = mediaCodec;
        byte[] configCopy = Arrays.copyOf(codecConfig, codecConfig.length);
        Intrinsics.checkNotNullExpressionValue(configCopy, "copyOf(...)");
        this.codecConfig = CodecConfigNormalizer.normalize(configCopy);
        try {
            MediaCodecInfo codecInfo = this.codec.getCodecInfo();
            Intrinsics.checkNotNullExpressionValue(codecInfo, "getCodecInfo(...)");
            // isHardwareAccelerated and isSoftwareOnly exist only from API 29. Older devices and
            // software-only codecs end in DECODER_UNAVAILABLE.
            if (Build.VERSION.SDK_INT >= 29 && codecInfo.isHardwareAccelerated() && !codecInfo.isSoftwareOnly()) {
                String mimeType = DecoderSelector.mimeType(videoCodec);
                if (mimeType == null) {
                    // A codec without a MIME mapping fails here; the catch below still releases
                    // the codec.
                    throw new IllegalStateException("Required value was null.");
                }
                MediaFormat format = MediaFormat.createVideoFormat(mimeType, videoStream.width, videoStream.height);
                Intrinsics.checkNotNullExpressionValue(format, "createVideoFormat(...)");
                double frameRate = videoStream.frameRate;
                // A frame rate of 0 or below leaves the key unset.
                if (frameRate > 0.0d) {
                    format.setFloat("frame-rate", (float) frameRate);
                }
                if (codecConfig.length != 0) {
                    // Codecs other than H.264 take the whole normalized config as csd-0.
                    if (videoCodec != StreamCodec.H264) {
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(this.codecConfig));
                    } else {
                        // H.264 needs its parameter sets split apart, so the config is cut into
                        // NAL units; if splitting fails, the codec is reported unsupported.
                        byte[][] nalUnits = NalSplitter.split(this.codecConfig);
                        if (nalUnits == null) {
                            throw new PlayerException(ErrorKind.DECODER_UNSUPPORTED, null);
                        }
                        byte[] sps = new byte[0];
                        ArrayList spsUnits = new ArrayList();
                        for (byte[] unit : nalUnits) {
                            boolean isSps = false;
                            // The NAL type sits in the low 5 bits of the byte after a 4-byte start
                            // code. For example, 00 00 00 01 67 gives 0x67 & 31 = 7, which is an
                            // SPS, and 0x68 gives 8, a PPS. Units of 4 bytes or fewer get -1 and
                            // match nothing.
                            if ((unit.length > 4 ? unit[4] & 31 : -1) == 7) {
                                isSps = true;
                            }
                            if (isSps) {
                                spsUnits.add(unit);
                            }
                        }
                        // All SPS units are joined in order, start codes included, into a single
                        // buffer.
                        Iterator it = spsUnits.iterator();
                        while (it.hasNext()) {
                            byte[] unit = (byte[]) it.next();
                            Intrinsics.checkNotNull(unit);
                            int length = sps.length;
                            int unitLength = unit.length;
                            byte[] joined = Arrays.copyOf(sps, length + unitLength);
                            System.arraycopy(unit, 0, joined, length, unitLength);
                            Intrinsics.checkNotNull(joined);
                            sps = joined;
                        }
                        ArrayList ppsUnits = new ArrayList();
                        for (byte[] unit : nalUnits) {
                            boolean isPps = false;
                            if ((unit.length > 4 ? unit[4] & 31 : -1) == 8) {
                                isPps = true;
                            }
                            if (isPps) {
                                ppsUnits.add(unit);
                            }
                        }
                        byte[] pps = new byte[0];
                        Iterator ppsIterator = ppsUnits.iterator();
                        while (ppsIterator.hasNext()) {
                            byte[] unit = (byte[]) ppsIterator.next();
                            Intrinsics.checkNotNull(unit);
                            int length = pps.length;
                            int unitLength = unit.length;
                            byte[] joined = Arrays.copyOf(pps, length + unitLength);
                            System.arraycopy(unit, 0, joined, length, unitLength);
                            Intrinsics.checkNotNull(joined);
                            pps = joined;
                        }
                        // Both an SPS and a PPS are required; a config missing either is
                        // unsupported.
                        if (sps.length == 0 || pps.length == 0) {
                            throw new PlayerException(ErrorKind.DECODER_UNSUPPORTED, null);
                        }
                        // For H.264, MediaCodec takes the SPS as csd-0 and the PPS as csd-1.
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                    }
                }
                // No crypto and flags 0, so the codec is configured as a decoder drawing into the
                // given surface.
                this.codec.configure(format, surface, null, 0);
                this.codec.start();
                return;
            }
            throw new PlayerException(ErrorKind.DECODER_UNAVAILABLE, null);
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
            // A timeout of 0 makes each poll non-blocking.
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0L);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                this.outputSeen = true;
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return rendered;
            } else if (index >= 0) {
                this.outputSeen = true;
                this.inputEnded = this.inputEnded || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                int flags = bufferInfo.flags;
                // A frame is rendered only if it isn't codec config, isn't an empty end-of-stream
                // buffer, and isn't before startTimeUs. For example, with startTimeUs 1000000, a
                // frame at 900000 is dropped.
                boolean render = (flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 || bufferInfo.size != 0) && bufferInfo.presentationTimeUs >= this.startTimeUs;
                // Each dequeued buffer is given back to the codec, rendered or not, so output
                // buffers keep coming free.
                mediaCodec.releaseOutputBuffer(index, render);
                rendered = rendered || render;
            }
        }
    }

    public final boolean finishStream() {
        boolean rendered = false;
        // Once end-of-stream has come out, the call returns false and queues nothing.
        if (this.inputEnded) {
            return false;
        }
        // End-of-stream is sent as an empty buffer at time 0. The drain inside queueInput may
        // already render frames.
        if (queueInput(new byte[0], 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
            rendered = true;
        }
        // Five seconds, in nanoseconds, for the end-of-stream buffer to come out of the decoder.
        long deadline = System.nanoTime() + 5000000000L;
        while (!this.inputEnded) {
            if (((Boolean) this.cancelSignal.invoke()).booleanValue()) {
                throw new CancellationException();
            }
            if (System.nanoTime() >= deadline) {
                // Running out of time is reported as DECODER_UNAVAILABLE.
                throw new PlayerException(ErrorKind.DECODER_UNAVAILABLE, null);
            }
            if (drainOutput() || rendered) {
                rendered = true;
            }
            // Sleeps 1 ms between polls, and only while still waiting. An interrupt is rethrown
            // unchecked.
            if (!this.inputEnded) {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
            }
        }
        // True if any frame was rendered at any point during the call.
        return rendered;
    }

    @Override
    public final void close() {
        MediaCodec mediaCodec = this.codec;
        try {
            mediaCodec.stop();
        } catch (Throwable th) {
            // A failing stop is wrapped and discarded, so release still runs.
            ResultKt.createFailure(th);
        }
        mediaCodec.release();
    }

    public final void seek(long timeUs) {
        // MediaCodec needs its codec-specific data again when flushed before its first output;
        // this flag records that case.
        this.needsConfigResend = !this.outputSeen && this.codecConfig.length != 0;
        // Flushing discards all queued input and pending output, including any end-of-stream, so
        // inputEnded is reset.
        this.codec.flush();
        this.inputEnded = false;
        this.startTimeUs = timeUs;
    }

    public final boolean queueInput(byte[] data, long timeUs, int flags) {
        // Gives up after five seconds without an input buffer.
        long deadline = System.nanoTime() + 5000000000L;
        boolean rendered = false;
        while (true) {
            // Cancellation and thread interrupts are both checked on every attempt.
            if (((Boolean) this.cancelSignal.invoke()).booleanValue() || Thread.currentThread().isInterrupted()) {
                throw new CancellationException();
            }
            if (System.nanoTime() >= deadline) {
                throw new PlayerException(ErrorKind.DECODER_UNAVAILABLE, null);
            }
            MediaCodec mediaCodec = this.codec;
            // Waits up to 5000 µs, that is 5 ms, per attempt.
            int index = mediaCodec.dequeueInputBuffer(5000L);
            if (index < 0) {
                // With no input buffer free, output is drained so the codec can move on and free
                // input buffers; any rendering is remembered.
                rendered = drainOutput() || rendered;
            } else {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(index);
                if (inputBuffer == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                inputBuffer.clear();
                // An access unit larger than the codec's input buffer is rejected as unsupported.
                if (data.length > inputBuffer.remaining()) {
                    throw new PlayerException(ErrorKind.DECODER_UNSUPPORTED, null);
                }
                inputBuffer.put(data);
                // Offset 0 and the full data length; flags pass through, for example END_OF_STREAM
                // from finishStream.
                this.codec.queueInputBuffer(index, 0, data.length, timeUs, flags);
                // Drains right after queueing. The result is true if any frame was rendered during
                // this call.
                return drainOutput() || rendered;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
