package app.format;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;

/**
 * Keeps video selection on one codec. ParametersTrackSelector reports each video format it
 * selects here; the codec of the last reported format becomes mimeType, and later selection
 * passes mark video tracks of any other codec unsupported.
 */
public final class FormatFilter {
    /** Codec MIME type selections are held to; null until a format with a known codec is reported. */
    public volatile String mimeType;
    /** Told when the lock changes hands (a Media3 open sets it to its track selector's reselect). */
    public volatile kotlin.jvm.functions.Function0 listener;

    public FormatFilter(String mimeType) {
        // A null start holds no codec, so nothing is marked unsupported until a format with a
        // known codec is reported.
        this.mimeType = mimeType;
    }

    public final void onFormat(Format format) {
        String codecMimeType = getCodecMimeType(format);
        // A format whose codec cannot be told leaves the current choice in place.
        if (codecMimeType != null) {
            // The last reported codec wins. The field is volatile so later selection passes on
            // other threads see the new codec.
            this.mimeType = codecMimeType;
        }
    }

    /**
     * The video codec of format: its sample MIME type when that names a video codec, otherwise the
     * first video codec of its codecs string (HLS variants carry only that). Null when neither
     * gives one.
     */
    public static String getCodecMimeType(Format format) {
        String sampleMimeType = format.sampleMimeType;
        if (MimeTypes.isVideo(sampleMimeType)) {
            return sampleMimeType;
        }
        // Returns null when codecs is null or names no video codec, such as an audio-only string.
        return MimeTypes.getVideoMediaMimeType(format.codecs);
    }

    /** A restored codec that differs from the one already held; always throws. */
    public static void mismatch() {
        // This never returns normally, so code after a call to it is unreachable.
        throw new IllegalStateException("Check failed.");
    }
}
