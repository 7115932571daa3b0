// Stand-in for Media3's androidx.media3.common.util.Util (the helpers the app and the stand-in use).
package androidx.media3.common.util;

import android.media.AudioFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.ParserException;
import java.math.RoundingMode;

public final class Util {
    private Util() {}

    public static final int SDK_INT = Build.VERSION.SDK_INT;
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    public static long usToMs(long timeUs) {
        return (timeUs == C.TIME_UNSET || timeUs == C.TIME_END_OF_SOURCE) ? timeUs : timeUs / 1000;
    }

    public static long msToUs(long timeMs) {
        return (timeMs == C.TIME_UNSET || timeMs == C.TIME_END_OF_SOURCE) ? timeMs : timeMs * 1000;
    }

    /** Wall-clock now from an elapsed-realtime epoch offset, or the system clock when the offset is unset. */
    public static long getNowUnixTimeMs(long elapsedRealtimeEpochOffsetMs) {
        return elapsedRealtimeEpochOffsetMs == C.TIME_UNSET
                ? System.currentTimeMillis() : SystemClock.elapsedRealtime() + elapsedRealtimeEpochOffsetMs;
    }

    /** Runs the runnable now when on the handler's thread, else posts it; returns whether it ran or was posted. */
    public static boolean postOrRun(Handler handler, Runnable runnable) {
        if (!handler.getLooper().getThread().isAlive()) return false;
        if (handler.getLooper() == Looper.myLooper()) {
            runnable.run();
            return true;
        }
        return handler.post(runnable);
    }

    public static Looper getCurrentOrMainLooper() {
        Looper myLooper = Looper.myLooper();
        return myLooper != null ? myLooper : Looper.getMainLooper();
    }

    public static int getAudioTrackChannelConfig(int channelCount) {
        switch (channelCount) {
            case 1: return AudioFormat.CHANNEL_OUT_MONO;
            case 2: return AudioFormat.CHANNEL_OUT_STEREO;
            case 3: return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 4: return AudioFormat.CHANNEL_OUT_QUAD;
            case 5: return AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 6: return AudioFormat.CHANNEL_OUT_5POINT1;
            case 7: return AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
            case 8: return AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
            default: return AudioFormat.CHANNEL_INVALID;
        }
    }

    /** Bytes per sample of a PCM encoding. */
    public static int getByteDepth(int pcmEncoding) {
        switch (pcmEncoding) {
            case C.ENCODING_PCM_8BIT: return 1;
            case C.ENCODING_PCM_16BIT:
            case C.ENCODING_PCM_16BIT_BIG_ENDIAN: return 2;
            case C.ENCODING_PCM_24BIT:
            case C.ENCODING_PCM_24BIT_BIG_ENDIAN: return 3;
            case C.ENCODING_PCM_32BIT:
            case C.ENCODING_PCM_32BIT_BIG_ENDIAN:
            case C.ENCODING_PCM_FLOAT: return 4;
            default: throw new IllegalArgumentException("Unexpected encoding: " + pcmEncoding);
        }
    }

    public static int getPcmFrameSize(int pcmEncoding, int channelCount) {
        return getByteDepth(pcmEncoding) * channelCount;
    }

    public static boolean isEncodingLinearPcm(int encoding) {
        return encoding == C.ENCODING_PCM_8BIT || encoding == C.ENCODING_PCM_16BIT || encoding == C.ENCODING_PCM_16BIT_BIG_ENDIAN
                || encoding == C.ENCODING_PCM_24BIT || encoding == C.ENCODING_PCM_24BIT_BIG_ENDIAN
                || encoding == C.ENCODING_PCM_32BIT || encoding == C.ENCODING_PCM_32BIT_BIG_ENDIAN
                || encoding == C.ENCODING_PCM_FLOAT;
    }

    public static long sampleCountToDurationUs(long sampleCount, int sampleRate) {
        return scaleLargeValue(sampleCount, C.MICROS_PER_SECOND, sampleRate, RoundingMode.DOWN);
    }

    public static long scaleLargeValue(long value, long multiplier, long divisor, RoundingMode roundingMode) {
        if (value == 0 || multiplier == 0) return 0;
        return new java.math.BigDecimal(value).multiply(new java.math.BigDecimal(multiplier))
                .divide(new java.math.BigDecimal(divisor), 0, roundingMode).longValue();
    }

    public static long scaleLargeTimestamp(long timestamp, long multiplier, long divisor) {
        return scaleLargeValue(timestamp, multiplier, divisor, RoundingMode.DOWN);
    }

    public static long getMediaDurationForPlayoutDuration(long playoutDuration, float speed) {
        return speed == 1f ? playoutDuration : Math.round((double) playoutDuration * speed);
    }

    public static long getPlayoutDurationForMediaDuration(long mediaDuration, float speed) {
        return speed == 1f ? mediaDuration : Math.round((double) mediaDuration / speed);
    }

    public static int constrainValue(int value, int min, int max) { return Math.max(min, Math.min(value, max)); }
    public static long constrainValue(long value, long min, long max) { return Math.max(min, Math.min(value, max)); }
    public static float constrainValue(float value, float min, float max) { return Math.max(min, Math.min(value, max)); }

    public static boolean areEqual(@Nullable Object o1, @Nullable Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    // An average Gregorian year (365.2425 days), in seconds; a month is a twelfth of it.
    private static final double SECONDS_PER_YEAR = 365.2425 * 24 * 3600;

    /**
     * An xs:duration ("P" with nY, nM, nD, then after "T" nH, nM, nS; a leading "-" negates) in milliseconds.
     * Years and months count as average ones.
     */
    public static long parseXsDuration(String value) {
        boolean negative = value.startsWith("-");
        String text = negative ? value.substring(1) : value;
        // Media3 reads a string that isn't an xs:duration as a plain number of hours; this stub
        // throws NumberFormatException unless the text starts with P after an optional minus.
        if (!text.startsWith("P")) throw new NumberFormatException("Not an xs:duration: " + value);
        double seconds = 0;
        boolean timePart = false;
        int numberStart = 1;
        for (int i = 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 'T') {
                timePart = true;
                numberStart = i + 1;
                continue;
            }
            if (Character.isDigit(c) || c == '.') continue;
            double number = Double.parseDouble(text.substring(numberStart, i));
            if (c == 'Y') seconds += number * SECONDS_PER_YEAR;
            else if (c == 'M') seconds += number * (timePart ? 60 : SECONDS_PER_YEAR / 12);
            else if (c == 'D') seconds += number * 24 * 3600;
            else if (c == 'H') seconds += number * 3600;
            else if (c == 'S') seconds += number;
            else throw new NumberFormatException("Not an xs:duration: " + value);
            numberStart = i + 1;
        }
        long ms = (long) (seconds * 1000);
        return negative ? -ms : ms;
    }

    /** An xs:dateTime (ISO 8601 date and time, with an optional zone offset; none means UTC) in ms since the epoch. */
    public static long parseXsDateTime(String value) throws ParserException {
        try {
            java.time.temporal.TemporalAccessor parsed = java.time.format.DateTimeFormatter.ISO_DATE_TIME.parse(value);
            java.time.ZoneOffset offset = parsed.isSupported(java.time.temporal.ChronoField.OFFSET_SECONDS)
                    ? java.time.ZoneOffset.from(parsed) : java.time.ZoneOffset.UTC;
            return java.time.LocalDateTime.from(parsed).toInstant(offset).toEpochMilli();
        } catch (java.time.DateTimeException e) {
            throw ParserException.createForMalformedContainer("Invalid date/time format: " + value, e);
        }
    }
}
