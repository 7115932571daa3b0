package app.playback;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import N2.j_2;
import collections.ArrayUtils;
import collections.CollectionUtils;
import player.Strings;
import support.ProtocolChecks;
import y2.c_2;
import z2.p_2;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class CodecListLoader {
    /** Lists the video decoders on API 29+; an empty list when older or when the query fails. */
    public static CodecList queryCodecs() {
        Object failure;
        int i = Build.VERSION.SDK_INT;
        Object codecs = p_2.k_3;
        if (i >= 29) {
            try {
                // Argument 1 asks for all codecs rather than only the regular set.
                MediaCodecInfo[] codecInfos = new MediaCodecList(1).getCodecInfos();
                ArrayList arrayList = new ArrayList();
                for (MediaCodecInfo mediaCodecInfo : codecInfos) {
                    if (!mediaCodecInfo.isEncoder()) {
                        String[] supportedTypes = mediaCodecInfo.getSupportedTypes();
                        j_2.d("getSupportedTypes(...)", supportedTypes);
                        for (String str : supportedTypes) {
                            j_2.b(str);
                            // Mime types are lowered with the root locale so the "video/" prefix
                            // test is locale-independent.
                            String lowerCase = str.toLowerCase(Locale.ROOT);
                            j_2.d("toLowerCase(...)", lowerCase);
                            if (Strings.startsWith(lowerCase, "video/")) {
                                arrayList.add(mediaCodecInfo);
                                // A codec is added once even if it supports several video types.
                                break;
                            }
                        }
                    }
                }
                ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOrDefault(arrayList));
                Iterator it = arrayList.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        failure = arrayList2;
                        break;
                    }
                    MediaCodecInfo mediaCodecInfo2 = (MediaCodecInfo) it.next();
                    String name = mediaCodecInfo2.getName();
                    j_2.d("getName(...)", name);
                    boolean isHardwareAccelerated = mediaCodecInfo2.isHardwareAccelerated();
                    boolean isSoftwareOnly = mediaCodecInfo2.isSoftwareOnly();
                    String canonicalName = mediaCodecInfo2.getCanonicalName();
                    j_2.d("getCanonicalName(...)", canonicalName);
                    String[] supportedTypes2 = mediaCodecInfo2.getSupportedTypes();
                    j_2.d("getSupportedTypes(...)", supportedTypes2);
                    arrayList2.add(new CodecDescriptor(name, isHardwareAccelerated, isSoftwareOnly, canonicalName, ArrayUtils.toList(supportedTypes2)));
                }
            } catch (Throwable error) {
                // Any failure while querying leaves the default list in place rather than
                // propagating.
                failure = ProtocolChecks.failure(error);
            }
            if (!(failure instanceof c_2)) {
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
