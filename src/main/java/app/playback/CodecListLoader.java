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
import java.util.List;
import java.util.Locale;

public final class CodecListLoader {
    /** Lists the video decoders on API 29+; an empty list when older or when the query fails. */
    public static CodecList queryCodecs() {
        Object failure;
        int i = Build.VERSION.SDK_INT;
        Object codecs = EmptyList.INSTANCE;
        if (i >= 29) {
            try {
                // Argument 1 asks for all codecs rather than only the regular set.
                MediaCodecInfo[] codecInfos = new MediaCodecList(1).getCodecInfos();
                ArrayList arrayList = new ArrayList();
                for (MediaCodecInfo mediaCodecInfo : codecInfos) {
                    if (!mediaCodecInfo.isEncoder()) {
                        String[] supportedTypes = mediaCodecInfo.getSupportedTypes();
                        Intrinsics.checkNotNullExpressionValue(supportedTypes, "getSupportedTypes(...)");
                        for (String str : supportedTypes) {
                            Intrinsics.checkNotNull(str);
                            // Mime types are lowered with the root locale so the "video/" prefix
                            // test is locale-independent.
                            String lowerCase = str.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                            if (StringsKt.startsWith(lowerCase, "video/", false)) {
                                arrayList.add(mediaCodecInfo);
                                // A codec is added once even if it supports several video types.
                                break;
                            }
                        }
                    }
                }
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                Iterator it = arrayList.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        failure = arrayList2;
                        break;
                    }
                    MediaCodecInfo mediaCodecInfo2 = (MediaCodecInfo) it.next();
                    String name = mediaCodecInfo2.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    boolean isHardwareAccelerated = mediaCodecInfo2.isHardwareAccelerated();
                    boolean isSoftwareOnly = mediaCodecInfo2.isSoftwareOnly();
                    String canonicalName = mediaCodecInfo2.getCanonicalName();
                    Intrinsics.checkNotNullExpressionValue(canonicalName, "getCanonicalName(...)");
                    String[] supportedTypes2 = mediaCodecInfo2.getSupportedTypes();
                    Intrinsics.checkNotNullExpressionValue(supportedTypes2, "getSupportedTypes(...)");
                    arrayList2.add(new CodecDescriptor(name, isHardwareAccelerated, isSoftwareOnly, canonicalName, ArraysKt.toList(supportedTypes2)));
                }
            } catch (Throwable error) {
                // Any failure while querying leaves the default list in place rather than
                // propagating.
                failure = ResultKt.createFailure(error);
            }
            if (!(failure instanceof Result.Failure)) {
                codecs = failure;
            }
            codecs = (List) codecs;
        }
        CodecList codecList = new CodecList();
        codecList.codecs = codecs;
        // The API level is kept alongside the list so lookups can tell whether the flags were
        // read.
        codecList.body = i;
        return codecList;
    }
}
