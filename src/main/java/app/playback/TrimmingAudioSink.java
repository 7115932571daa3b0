/*
 * Sits between the renderer and a DefaultAudioSink. configure and applyConfig take a single
 * DashPcmWindow from the format metadata, and initializeTiming fixes a start position lazily on
 * the first write. handleBuffer then cuts each PCM buffer down to the frames inside the window,
 * calling padSilenceUntil to fill any gap before them. The position is shared through
 * pendingTimeUs, which is null until timing is set and is cleared by flush and reset. A config
 * with a different window waits in pendingConfig until the current window is padded to its end.
 * Without a window, and for most other calls, everything passes straight to the delegate.
 */
package app.playback;

import android.media.AudioDeviceInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.exoplayer.audio.AudioOffloadSupport;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import app.playback.Rational;
import kotlin.collections.CollectionsKt;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.AuxEffectInfo;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Util;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.analytics.PlayerId;

/** Wraps an audio sink and trims raw PCM to the window carried in the format's metadata,
 * padding with silence where the window has no samples. Everything else goes to the delegate. */
public final class TrimmingAudioSink implements AudioSink {
    @NotNull public final DefaultAudioSink delegate;
    @Nullable public DashPcmWindow window;
    /**
     * The caller's buffer while the delegate has taken only part of it; pendingLimit keeps its
     * original limit so it can be restored once the write completes.
     */
    @Nullable public ByteBuffer pendingBuffer;
    public int pendingLimit;
    public long pendingStartUs;
    /**
     * The position pendingTimeUs moves to when the pending buffer is written: ptsMerge plus
     * validFrames.
     */
    public long pendingEndUs;
    @Nullable public ByteBuffer silenceBuffer;
    public long silenceTimeUs;
    /**
     * Frames in the prepared silence chunk that the delegate has not yet accepted; while nonzero,
     * padSilenceUntil resends that same chunk.
     */
    public int silenceFrames;
    /**
     * Position within the window. It is advanced by frame counts (silence frames, written frames)
     * and compared against durationUs(sampleRate). Null means timing is unset, which makes
     * initializeTiming recompute it and lets setOutputStreamOffsetUs forward offsets.
     */
    @Nullable public Long pendingTimeUs;
    public boolean endOfStream;
    @Nullable public AudioSink.AudioSinkConfig pendingConfig;
    public int sampleRate;
    public int frameSize;
    /**
     * skipFrames shifts every computed frame position by the encoder delay, while
     * remainingSkipFrames counts down as leading frames are dropped.
     */
    public int skipFrames;
    public int encoderDelay;
    public int remainingSkipFrames;
    public int encoding;
    /**
     * Set by handleDiscontinuity and forwarded to the delegate on the next handleBuffer, after any
     * deferred config is applied.
     */
    public boolean discardPending;
    public long startTimeUs;
    /**
     * The last offset passed to setOutputStreamOffsetUs; it becomes startTimeUs when timing is
     * next set.
     */
    public long writtenTimeUs;
    public long endTimeUs;

    public TrimmingAudioSink(@NotNull DefaultAudioSink delegate) { this.delegate = delegate; }

    /** Returns the single window entry of the configured format's metadata, if any. */
    public static DashPcmWindow resolveWindow(@NotNull AudioSink.AudioSinkConfig config) {
        Metadata metadata = config.format.metadata;
        List list;
        if (metadata != null) {
            Metadata entries = metadata;
            int length = entries.length();
            int index = 0;
            IntRange range = RangesKt.until(0, length);
            ArrayList allEntries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator iterator = range.iterator();
            while (((IntProgressionIterator) iterator).hasNext()) {
                allEntries.add(entries.get(((IntProgressionIterator) iterator).nextInt()));
            }
            ArrayList windows = new ArrayList<>();
            int size = allEntries.size();
            while (index < size) {
                Object entry = allEntries.get(index);
                index++;
                if (entry instanceof DashPcmWindow) {
                    windows.add(entry);
                }
            }
            list = CollectionsKt.distinct(windows);
        } else {
            list = null;
        }
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        // distinct collapses equal duplicates, so two identical entries pass, but two differing
        // windows fail here; no metadata gives an empty list and a null result.
        if (list.size() > 1) throw new IllegalStateException("Check failed.");
        return (DashPcmWindow) CollectionsKt.firstOrNull(list);
    }

    public final void applyConfig(@NotNull AudioSink.AudioSinkConfig config) {
        Format format = config.format;
        DashPcmWindow nextWindow = resolveWindow(config);
        final Rational pendingCompositionTime;
        // The position is kept only when the window is unchanged and a position exists. It counts
        // frames at the old rate, so it is held as a Rational over the old sampleRate and rescaled
        // below, after sampleRate takes the new value.
        if (Intrinsics.areEqual(nextWindow, window) && sampleRate > 0 && pendingTimeUs != null) {
            Rational.Companion companion = Rational.Companion;
            pendingCompositionTime = companion.of(pendingTimeUs.longValue(), sampleRate);
        } else {
            pendingCompositionTime = null;
        }
        window = nextWindow;
        sampleRate = format.sampleRate;
        encoding = format.pcmEncoding;
        // frameSize is bytes per frame, e.g. 16-bit stereo gives 2 * 2 = 4; non-raw formats get 0,
        // which the check in handleBuffer rejects when a window is set.
        frameSize = Intrinsics.areEqual(format.sampleMimeType, "audio/raw") ? Util.getByteDepth(encoding) * format.channelCount : 0;
        pendingTimeUs = pendingCompositionTime != null ? Long.valueOf(pendingCompositionTime.roundToLong(sampleRate, true)) : null;
        startTimeUs = writtenTimeUs;
        encoderDelay = format.encoderDelay;
        endOfStream = false;
        delegate.setOutputStreamOffsetUs(startTimeUs);
        AudioSink.AudioSinkConfig output = config;
        if (nextWindow != null) {
            // Trailing padding is not trimmed here, so a windowed format must carry none.
            if (format.encoderPadding != 0) throw new IllegalStateException("Check failed.");
            // The encoder delay is trimmed here, so the delegate gets the format without it.
            Format.Builder formatBuilder = format.buildUpon();
            formatBuilder.setEncoderDelay(0);
            AudioSink.AudioSinkConfig.Builder builder = new AudioSink.AudioSinkConfig.Builder(formatBuilder.build());
            builder.setMediaPeriodId(config.mediaPeriodId);
            builder.setOutputChannels(config.outputChannels);
            builder.setTimeline(config.timeline);
            output = builder.build();
        }
        // Kotlin has no checked exceptions: a failing delegate throws through every caller, as in
        // the hold-back paths of flush and handleBuffer.
        try {
        delegate.configure(output);
        } catch (AudioSink.ConfigurationException e) {
            throw TrimmingAudioSink.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Runs only while no position is set. The start position is the gap from startTimeUs to
     * endTimeUs, floored at zero, converted at sampleRate and clamped to the window's duration.
     * The encoder delay is skipped only when that gap is not positive; for example, endTimeUs ≤
     * startTimeUs gives position 0 with encoderDelay frames to skip. A missing window throws.
     */
    public final void initializeTiming() {
        if (pendingTimeUs != null) return;
        startTimeUs = writtenTimeUs;
        delegate.setOutputStreamOffsetUs(writtenTimeUs);
        Number durationUs = window != null ? window.durationUs(sampleRate) : null;
        if (durationUs == null) throw new IllegalArgumentException("Required value was null.");
        long durationUs2 = durationUs.longValue();
        int trimFrames = endTimeUs <= startTimeUs ? encoderDelay : 0;
        skipFrames = trimFrames;
        remainingSkipFrames = trimFrames;
        Rational.Companion companion = Rational.Companion;
        long delta = endTimeUs - startTimeUs;
        pendingTimeUs = RangesKt.coerceIn(companion.of(delta < 0 ? 0L : delta, 1000000L).roundToLong(sampleRate, true), 0L, durationUs2);
    }

    /** Writes silence until the given frame position is reached; returns false while the delegate is still busy. */
    public final boolean padSilenceUntil(long timeUs) throws AudioSink.InitializationException, AudioSink.WriteException {
        initializeTiming();
        Number pendingTime = pendingTimeUs;
        if (pendingTime == null) throw new IllegalArgumentException("Required value was null.");
        long pendingUs = pendingTime.longValue();
        if (pendingUs >= timeUs && silenceFrames == 0) return true;
        if (silenceFrames == 0) {
            // Silence goes out in chunks no larger than the gap, a tenth of a second, or what fits
            // in the 32768-byte buffer. At 48000 Hz with 4-byte frames this is min(gap, 4800,
            // 8192), so a 10000-frame gap takes chunks of 4800, 4800 and 400.
            int frames = (int) Math.min(timeUs - pendingUs, Math.min((long) Math.max(1, sampleRate / 10), (long) (32768 / frameSize)));
            if (frames <= 0) throw new IllegalStateException("Check failed.");
            ByteBuffer buffer = silenceBuffer;
            if (buffer == null) {
                buffer = ByteBuffer.allocateDirect(32768).order(ByteOrder.nativeOrder());
                silenceBuffer = buffer;
            }
            buffer.clear();
            buffer.limit(frames * frameSize);
            // Encoding 3 is Media3's 8-bit PCM, which is unsigned, so its silence byte is 0x80
            // (-128 as a signed byte); other encodings are silent at zero.
            int fill = encoding == 3 ? -128 : 0;
            while (buffer.hasRemaining()) buffer.put((byte) fill);
            buffer.flip();
            silenceFrames = frames;
            // The timestamp is fixed once per chunk, so a retry after the delegate declines
            // resends the same chunk at the same time.
            silenceTimeUs = startTimeUs + Rational.Companion.of(pendingUs, sampleRate).roundToLong(1000000L, false);
        }
        ByteBuffer pad = silenceBuffer;
        if (pad == null) throw new IllegalArgumentException("Required value was null.");
        // The position advances by the chunk's frames only once the delegate has taken it whole;
        // otherwise silenceFrames stays set and the next call retries.
        if (delegate.handleBuffer(pad, silenceTimeUs, 1)) {
            pendingTimeUs = pendingUs + silenceFrames;
            silenceFrames = 0;
        }
        Number pendingAfter = pendingTimeUs;
        if (pendingAfter == null) throw new IllegalArgumentException("Required value was null.");
        return pendingAfter.longValue() >= timeUs && silenceFrames == 0;
    }

    /**
     * Only raw PCM is accepted, because trimming works on whole frames of bytes.
     */
    @Override public final boolean supportsFormat(@NotNull Format format) { return Intrinsics.areEqual(format.sampleMimeType, "audio/raw") && delegate.getFormatSupport(format) != 0; }

    @Override public final void configure(@NotNull AudioSink.AudioSinkConfig config) {
        // Mid-stream, a config with a different window is deferred so that handleBuffer can first
        // pad the current window to its end; flush applies it at once instead.
        if (window != null && !Intrinsics.areEqual(resolveWindow(config), window) && pendingTimeUs != null) { pendingConfig = config; return; }
        applyConfig(config);
    }

    @Override public final void play() { delegate.play(); }
    @Override public final void pause() { delegate.pause(); }
    @Override public final void enableTunnelingV21() { delegate.enableTunnelingV21(); }
    @Override public final void disableTunneling() { delegate.disableTunneling(); }
    /**
     * Recorded rather than forwarded, so the delegate sees it just before the next buffer.
     */
    @Override public final void handleDiscontinuity() { discardPending = true; }
    @Override public final void flush() {
        // pendingTimeUs is cleared before a deferred config is applied, so applyConfig carries no
        // position across the flush.
        pendingBuffer = null; silenceFrames = 0; pendingTimeUs = null; endOfStream = false; discardPending = false;
        AudioSink.AudioSinkConfig config = pendingConfig; if (config != null) { pendingConfig = null; applyConfig(config); }
        delegate.flush();
    }
    /**
     * With a window, the delegate is told to drain only after silence has padded the position to
     * the window's end; if padding returns false, the delegate is left undrained for the caller's
     * next call.
     */
    @Override public final void playToEndOfStream() throws AudioSink.WriteException { endOfStream = true; DashPcmWindow w = window; if (w == null || padSilenceOrThrow(w.durationUs(sampleRate))) delegate.playToEndOfStream(); }
    @Override public final void reset() { pendingBuffer = null; silenceFrames = 0; silenceBuffer = null; pendingTimeUs = null; endOfStream = false; pendingConfig = null; window = null; discardPending = false; encoderDelay = 0; delegate.reset(); }
    @Override public final void release() { delegate.release(); }
    /**
     * While end of stream is signalled and padding is short of the window's duration, the sink
     * reports not ended; hasPendingData below mirrors this.
     */
    @Override public final boolean isEnded() { DashPcmWindow w = window; if (w != null && endOfStream) { Long pending = pendingTimeUs; if ((pending != null ? pending.longValue() : 0L) < w.durationUs(sampleRate)) return false; } return delegate.isEnded(); }
    @Override public final boolean hasPendingData() { DashPcmWindow w = window; if (endOfStream && w != null) { Long pending = pendingTimeUs; if ((pending != null ? pending.longValue() : 0L) < w.durationUs(sampleRate)) return true; } return delegate.hasPendingData(); }
    @Override public final int getFormatSupport(@NotNull Format format) { return Intrinsics.areEqual(format.sampleMimeType, "audio/raw") ? delegate.getFormatSupport(format) : 0; }
    @Override public final AudioAttributes getAudioAttributes() { return delegate.getAudioAttributes(); }
    @Override public final boolean handleBuffer(@NotNull ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount) throws AudioSink.InitializationException, AudioSink.WriteException {
        AudioSink.AudioSinkConfig pending = pendingConfig;
        if (pending != null) {
            // A deferred config first pads the current window to its end; until that finishes, the
            // buffer is refused and must be offered again.
            DashPcmWindow w = window; if (w == null) throw new IllegalArgumentException("Required value was null.");
            if (!padSilenceUntil(w.durationUs(sampleRate))) return false;
            pendingConfig = null; applyConfig(pending);
        }
        if (discardPending) { delegate.handleDiscontinuity(); discardPending = false; }
        DashPcmWindow w = window; if (w == null) return delegate.handleBuffer(buffer, presentationTimeUs, encodedAccessUnitCount);
        // frameSize must let at least one frame fit in the 32768-byte silence buffer, and the
        // frame conversions need a positive rate.
        if (sampleRate <= 0 || 1 > frameSize || frameSize >= 32769) throw new IllegalStateException("Check failed.");
        initializeTiming();
        long startUs;
        // A new buffer is trimmed here; a buffer the delegate only partly took is resent unchanged
        // and must be the same object.
        if (pendingBuffer == null) {
            if (buffer.remaining() % frameSize != 0) throw new IllegalStateException("Check failed.");
            int framesRemaining = buffer.remaining() / frameSize;
            Rational.Companion companion = Rational.Companion;
            // The frame position of the buffer's first frame relative to startTimeUs, with half a
            // frame period added before conversion and the encoder-delay shift subtracted.
            long framePts = companion.of(presentationTimeUs - startTimeUs, 1000000L).add(companion.of(1L, (long) sampleRate * 2)).roundToLong(sampleRate, false) - skipFrames;
            int toSkip = Math.min(framesRemaining, remainingSkipFrames);
            Number pendingTime = pendingTimeUs;
            if (pendingTime == null) throw new IllegalArgumentException("Required value was null.");
            // Writing starts at the later of the first frame after skipping and the current
            // position, so overlapped frames are dropped and gaps are padded. E.g. 1024 frames at
            // framePts 0, with 100 to skip, position 0 and a 5000-frame window: ptsMerge 100,
            // trimStart 100, validFrames min(924, 4900) = 924, and the position becomes 1024.
            long ptsMerge = Math.max(toSkip + framePts, pendingTime.longValue());
            int trimStart = (int) RangesKt.coerceIn(ptsMerge - framePts, 0L, framesRemaining);
            long availableFrames = Math.min(framesRemaining - trimStart, w.durationUs(sampleRate) - ptsMerge);
            int validFrames = (int) (availableFrames < 0L ? 0L : availableFrames);
            // No frames fall in the window, so the skip is still used up and the whole buffer is
            // reported as consumed.
            if (validFrames == 0) { remainingSkipFrames -= toSkip; buffer.position(buffer.limit()); return true; }
            // Silence must reach ptsMerge before any samples; if the delegate is busy, this
            // returns false with the buffer untouched and the skip count unchanged, so the caller
            // retries.
            if (!padSilenceUntil(ptsMerge)) return false;
            remainingSkipFrames -= toSkip; pendingBuffer = buffer; pendingLimit = buffer.limit();
            // Position and limit now bound only the valid frames, and the original limit is kept
            // in pendingLimit.
            buffer.position(buffer.position() + trimStart * frameSize); buffer.limit(buffer.position() + validFrames * frameSize);
            startUs = startTimeUs + companion.of(ptsMerge, sampleRate).roundToLong(1000000L, false);
            pendingStartUs = startUs; pendingEndUs = ptsMerge + validFrames;
        } else if (pendingBuffer != buffer) throw new IllegalStateException("Check failed.");
        startUs = pendingStartUs;
        boolean written = delegate.handleBuffer(buffer, startUs, encodedAccessUnitCount);
        // Once written, the buffer is marked fully consumed at its original limit, so the caller
        // sees the trimmed-off frames as taken too.
        if (written) { buffer.limit(pendingLimit); buffer.position(pendingLimit); pendingBuffer = null; pendingTimeUs = pendingEndUs; }
        return written;
    }
    @Override public final void setAudioAttributes(@NotNull AudioAttributes value) { delegate.setAudioAttributes(value); }
    @Override public final void setAudioSessionId(int value) { delegate.setAudioSessionId(value); }
    @Override public final void setOffloadMode(int value) { delegate.setOffloadMode(value); }
    @Override public final void setAuxEffectInfo(@NotNull AuxEffectInfo value) { delegate.setAuxEffectInfo(value); }
    @Override public final void setVolume(float volume) { delegate.setVolume(volume); }
    @Override public final void setSkipSilenceEnabled(boolean skipSilenceEnabled) { delegate.setSkipSilenceEnabled(skipSilenceEnabled); }
    @Override public final void setListener(AudioSink.Listener value) { delegate.setListener(value); }
    @Override public final void setPlayerId(PlayerId value) { delegate.setPlayerId(value); }
    @Override public final void setClock(@NotNull Clock value) { delegate.setClock(value); }
    @Override public final void setPlaybackParameters(@NotNull PlaybackParameters value) { delegate.setPlaybackParameters(value); }
    @Override public final PlaybackParameters getPlaybackParameters() { return delegate.getPlaybackParameters(); }
    @Override public final void setPreferredDevice(@Nullable AudioDeviceInfo audioDeviceInfo) { delegate.setPreferredDevice(audioDeviceInfo); }
    @Override public final AudioOffloadSupport getFormatOffloadSupport(@NotNull Format format) { return delegate.getFormatOffloadSupport(format); }
    @Override public final void setOffloadDelayPadding(int delayInFrames, int paddingInFrames) { delegate.setOffloadDelayPadding(delayInFrames, paddingInFrames); }
    @Override public final long getCurrentPositionUs(boolean sourceEnded) { return delegate.getCurrentPositionUs(sourceEnded); }
    @Override public final long getAudioTrackBufferSizeUs() { return delegate.getAudioTrackBufferSizeUs(); }
    /**
     * While a position is set, the delegate keeps its current offset so that timestamps within the
     * window stay continuous; the new offset takes effect when timing is next set.
     */
    @Override public final void setOutputStreamOffsetUs(long offsetUs) { writtenTimeUs = offsetUs; if (pendingTimeUs == null) { startTimeUs = offsetUs; delegate.setOutputStreamOffsetUs(offsetUs); } }

    /** padSilenceUntil for playToEndOfStream, whose signature lists only WriteException. */
    public final boolean padSilenceOrThrow(long timeUs) throws AudioSink.WriteException {
        try {
            return padSilenceUntil(timeUs);
        } catch (AudioSink.InitializationException e) {
            // Routes an InitializationException through sneakyThrow so it escapes a method that
            // declares only WriteException.
            throw TrimmingAudioSink.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is rethrown without a
     * throws clause; the RuntimeException return type lets callers write throw before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
