package utils;

/**
 * Codec-config step of VideoDecoder. Its caller has already copied the bytes and feeds the result
 * as-is to csd-0 or to NalSplitter (Annex-B); nothing there asks for a conversion, so the config
 * is returned unchanged.
 */
public final class CodecConfigNormalizer {
    private CodecConfigNormalizer() {
    }

    public static byte[] normalize(byte[] codecConfig) {
        // Returns the very array it was given, not a copy; null comes back as null.
        return codecConfig;
    }
}
