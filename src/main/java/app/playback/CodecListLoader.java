/*
 * Builds a CodecList from the platform codec list. It enumerates all codecs, keeps decoders that
 * support at least one video MIME type, and turns each into a CodecDescriptor. The descriptors are
 * stored with the API level, which CodecList later compares against 29.
 */
package app.playback;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.ResultKt;
import kotlin.Result;
import kotlin.collections.EmptyList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class CodecListLoader {
    /** Lists the video decoders on API 29+; an empty list when older or when the query fails. */
    public static CodecList queryCodecs() {
        Object result;
        int sdkInt = Build.VERSION.SDK_INT;
        // Stays the result below API 29 and when the query fails, so getDecoderType then returns
        // UNKNOWN.
        Object codecs = EmptyList.INSTANCE;
        if (sdkInt >= 29) {
            try {
                // ALL_CODECS asks for all codecs rather than only the regular set.
                MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
                ArrayList videoDecoders = new ArrayList();
                for (MediaCodecInfo codecInfo : codecInfos) {
                    // Encoders are skipped.
                    if (!codecInfo.isEncoder()) {
                        String[] supportedTypes = codecInfo.getSupportedTypes();
                        Intrinsics.checkNotNullExpressionValue(supportedTypes, "getSupportedTypes(...)");
                        for (String mimeType : supportedTypes) {
                            Intrinsics.checkNotNull(mimeType);
                            // Lowercasing with Locale.ROOT lets "Video/AVC" match, independent of
                            // the device locale.
                            String lowerMimeType = mimeType.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerMimeType, "toLowerCase(...)");
                            if (StringsKt.startsWith(lowerMimeType, "video/", false)) {
                                videoDecoders.add(codecInfo);
                                // The break adds a decoder with several video types only once.
                                break;
                            }
                        }
                    }
                }
                ArrayList descriptors = new ArrayList(CollectionsKt.collectionSizeOrDefault(videoDecoders, 10));
                Iterator it = videoDecoders.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        result = descriptors;
                        break;
                    }
                    MediaCodecInfo codecInfo = (MediaCodecInfo) it.next();
                    String name = codecInfo.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    // These getters, along with getCanonicalName, exist from API 29, which the
                    // enclosing check guarantees.
                    boolean isHardwareAccelerated = codecInfo.isHardwareAccelerated();
                    boolean isSoftwareOnly = codecInfo.isSoftwareOnly();
                    String canonicalName = codecInfo.getCanonicalName();
                    Intrinsics.checkNotNullExpressionValue(canonicalName, "getCanonicalName(...)");
                    String[] supportedTypes = codecInfo.getSupportedTypes();
                    Intrinsics.checkNotNullExpressionValue(supportedTypes, "getSupportedTypes(...)");
                    // The descriptor keeps every supported type, including any non-video ones.
                    descriptors.add(new CodecDescriptor(name, isHardwareAccelerated, isSoftwareOnly, canonicalName, ArraysKt.toList(supportedTypes)));
                }
            } catch (Throwable error) {
                // Any throwable during enumeration becomes a failure marker instead of
                // propagating.
                result = ResultKt.createFailure(error);
            }
            // On failure codecs keeps the empty list rather than a partial one.
            if (!(result instanceof Result.Failure)) {
                codecs = result;
            }
        }
        CodecList codecList = new CodecList();
        codecList.codecs = codecs;
        codecList.body = sdkInt;
        return codecList;
    }
}
