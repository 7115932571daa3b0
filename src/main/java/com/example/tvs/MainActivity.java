package com.example.tvs;

import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugins.GeneratedPluginRegistrant;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.embedding.engine.plugins.PluginRegistry;

import kotlin.text.StringsKt;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.tvs.plugins.AudioGainPlugin;
import app.tvs.plugins.ChannelHandler;
import app.tvs.plugins.PdfPreviewPlugin;

import androidx.core.content.FileProvider;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class MainActivity extends FlutterFragmentActivity {

    public static final int UNSET = 0;
    public final String deviceChannel = "com.example.tvs/device";
    public final String nodeChannel = "com.example.tvs/node";
    public final String appUpdateChannel = "com.example.tvs/app_update";
    public final String configCenterChannel = "com.example.tvs/config_center";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        FlutterEngineHolder.initialize(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final FlutterEngine provideFlutterEngine(Context context) {
        return FlutterEngineHolder.initialize(context);
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        DartExecutor dartExecutor = flutterEngine.getDartExecutor();
        PluginRegistry plugins = flutterEngine.getPlugins();
        FlutterFragment fragment = this.flutterFragment;
        if (fragment == null) {
            fragment = (FlutterFragment) getSupportFragmentManager().findFragmentByTag("flutter_fragment");
        }
        if (!(fragment == null) && fragment.isFlutterEngineInjected()) {
        } else {
            GeneratedPluginRegistrant.registerWith(flutterEngine);
        }

        if (!plugins.has(AudioGainPlugin.class)) {
            plugins.add(new AudioGainPlugin());
        }
        if (!plugins.has(PdfPreviewPlugin.class)) {
            plugins.add(new PdfPreviewPlugin());
        }

        new MethodChannel(dartExecutor.getBinaryMessenger(), this.deviceChannel).setMethodCallHandler(new ChannelHandler(this, 0));
        new MethodChannel(dartExecutor.getBinaryMessenger(), this.nodeChannel).setMethodCallHandler(new NodeChannelHandler(20));
        new MethodChannel(dartExecutor.getBinaryMessenger(), this.appUpdateChannel).setMethodCallHandler(new ChannelHandler(this, 1));
        new MethodChannel(dartExecutor.getBinaryMessenger(), this.configCenterChannel).setMethodCallHandler(new ChannelHandler(this, 2));
    }

    public final void installApk(File file) {
        Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".update_file_provider", file);
        Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
        intent.setData(uriForFile);
        intent.setClipData(ClipData.newRawUri("", uriForFile));
        intent.addFlags(1);
        startActivity(intent);
    }

    public final File resolveApkFile(String str) throws IOException {
        File cacheDir = new File(getCacheDir(), "updates").getCanonicalFile();
        File canonicalFile = new File(str).getCanonicalFile();
        if (!canonicalFile.isFile()) {
            return null;
        }
        String name = canonicalFile.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        if (!StringsKt.endsWith(name, ".apk", true)) {
            return null;
        }
        File parentFile = canonicalFile.getParentFile();
        if (Intrinsics.areEqual(parentFile != null ? parentFile.getCanonicalFile() : null, cacheDir)) {
            return canonicalFile;
        }
        return null;
    }

    // For each requested stream, picks a hardware decoder able to play it.
    public static ArrayList selectDecoders(List list) {
        ArrayList decoders = listHardwareDecoders();
        ArrayList result = new ArrayList<>();
        for (Map map : (List<Map>) list) {
            Map entry = null;
            Object indexValue = map.get("index");
            Number index = indexValue instanceof Number ? (Number) indexValue : null;
            if (index != null) {
                Object widthValue = map.get("width");
                Integer width = widthValue instanceof Number ? ((Number) widthValue).intValue() : null;
                Object heightValue = map.get("height");
                Integer height = heightValue instanceof Number ? ((Number) heightValue).intValue() : null;
                Object frameRateValue = map.get("frameRate");
                Double frameRate = frameRateValue instanceof Number ? Double.valueOf(((Number) frameRateValue).doubleValue()) : null;
                Object codecValue = map.get("codec");
                String codec = codecValue instanceof String ? (String) codecValue : null;
                if (width != null && height != null && width > 0 && height > 0
                        && codec != null && !StringsKt.isBlank(codec)) {
                    MediaCodecInfo info = findCodec(decoders, codec, width, height, frameRate, null, null, null);
                    if (info != null) {
                        entry = MapsKt.mapOf(new Pair[]{
                                new Pair("index", Integer.valueOf(index.intValue())),
                                new Pair("decoderName", info.getName())});
                    }
                }
            }
            if (entry != null) {
                result.add(entry);
            }
        }
        return result;
    }

    public static ArrayList listHardwareDecoders() {
        MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
        Intrinsics.checkNotNullExpressionValue(codecInfos, "getCodecInfos(...)");
        ArrayList<MediaCodecInfo> arrayList = new ArrayList();
        for (MediaCodecInfo mediaCodecInfo : codecInfos) {
            if (!mediaCodecInfo.isEncoder()) {
                boolean z = true;
                if (Build.VERSION.SDK_INT >= 29) {
                    if (!mediaCodecInfo.isHardwareAccelerated() || mediaCodecInfo.isSoftwareOnly()) {
                        z = false;
                    }
                } else {
                    // older systems: hardware decoders are told apart by their name
                    String name = mediaCodecInfo.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    String lowerCase = name.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    z = (StringsKt.contains(lowerCase, "", false)
                            || (!StringsKt.contains(lowerCase, "omx.google.", false)
                            && !StringsKt.contains(lowerCase, "omx.ffmpeg.", false)
                            && (!StringsKt.contains(lowerCase, "", false)
                            || !StringsKt.contains(lowerCase, "", false))
                            && !lowerCase.equals("")
                            && !StringsKt.contains(lowerCase, "c2.android.", false)
                            && !StringsKt.contains(lowerCase, "c2.google.", false)
                            && (StringsKt.contains(lowerCase, "", false)
                            || StringsKt.contains(lowerCase, "", false))));
                }
                if (z) {
                    arrayList.add(mediaCodecInfo);
                }
            }
        }
        return arrayList;
    }

    public static MediaCodecInfo findCodec(ArrayList list, String str, int width, int height, Double frameRate, Integer n5, Integer n6, Integer n7) {
        String mime;
        if (str != null && (mime = StringsKt.trim((CharSequence) str).toString()) != null) {
            String lowerCase = mime.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            mime = (lowerCase.equals("")
                    || lowerCase.equals("")
                    || StringsKt.contains(lowerCase, "", false)
                    || StringsKt.contains(lowerCase, "", false))
                    ? "video/avc"
                    : (lowerCase.equals("")
                    || lowerCase.equals("hevc")
                    || StringsKt.contains(lowerCase, "", false)
                    || StringsKt.contains(lowerCase, "", false))
                    ? "video/hevc"
                    : (lowerCase.equals("")
                    || StringsKt.contains(lowerCase, "", false))
                    ? "video/av01"
                    : (lowerCase.equals("")
                    || StringsKt.contains(lowerCase, "", false))
                    ? ""
                    : (StringsKt.contains(lowerCase, "", false)
                    || StringsKt.contains(lowerCase, "", false))
                    ? ""
                    : (lowerCase.equals("mpeg4")
                    || StringsKt.contains(lowerCase, "", false))
                    ? "video/mp4v-es"
                    : null;
        } else {
            mime = null;
        }
        if (mime == null) {
            return null;
        }
        for (Object item : list) {
            MediaCodecInfo mediaCodecInfoObj = (MediaCodecInfo) item;
            String[] supportedTypeList = mediaCodecInfoObj.getSupportedTypes();
            Intrinsics.checkNotNullExpressionValue(supportedTypeList, "getSupportedTypes(...)");
            int length = supportedTypeList.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                if (StringsKt.startsWith(supportedTypeList[i], mime, false)) {
                    // only the first matching type is checked; any failure moves on to the next codec
                    try {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfoObj.getCapabilitiesForType(mime);
                        Integer integer = parseProfileFlag(str, n5, n7);
                        Integer integer2 = parseLevelFlag(str, n6);
                        if ((integer == null || integer.intValue() != Integer.MIN_VALUE) && (integer2 == null || integer2.intValue() != Integer.MIN_VALUE)) {
                            if (integer != null || integer2 != null) {
                                ArrayList<MediaCodecInfo.CodecProfileLevel> arrayList = new ArrayList();
                                for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : codecCapabilities.profileLevels) {
                                    if (integer == null || codecProfileLevel.profile == integer.intValue()) {
                                        arrayList.add(codecProfileLevel);
                                    }
                                }
                                if (arrayList.isEmpty()) {
                                    break;
                                }
                                if (integer2 != null) {
                                    boolean levelFound = false;
                                    for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : arrayList) {
                                        if (isLevelSupported(codecProfileLevel.level, integer2, str)) {
                                            levelFound = true;
                                            break;
                                        }
                                    }
                                    if (!levelFound) {
                                        break;
                                    }
                                }
                            }
                            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
                            Double d = frameRate;
                            d = d != null && d > 0.0 ? frameRate : null;
                            // Without a frame rate only the size is checked.
                            if (videoCapabilities == null || (d == null ? !videoCapabilities.isSizeSupported(width, height) && !videoCapabilities.isSizeSupported(height, width) : !videoCapabilities.areSizeAndRateSupported(width, height, d) && !videoCapabilities.areSizeAndRateSupported(height, width, d))) {
                                break;
                            }
                            return mediaCodecInfoObj;
                        }
                        break;
                    } catch (Exception unused) {
                        break;
                    }
                }
                i++;
            }
        }
        return null;
    }

    public static Integer parseProfileFlag(String str, Integer n, Integer n2) {
        if (str != null) {
            String lowerCase = str.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (StringsKt.contains(lowerCase, "", false)
                    || StringsKt.contains(lowerCase, "", false)) {
                Integer integer = avcProfileFlag(StringsKt.toIntOrNull(StringsKt.takeLast(StringsKt.substringBefore(lowerCase, '.', lowerCase), 2), 16));
                return integer != null ? integer : Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false)
                    || StringsKt.contains(lowerCase, "", false)) {
                Integer integer2 = StringsKt.toIntOrNull(StringsKt.substringBeforeLast(StringsKt.substringBefore(lowerCase, '.', lowerCase), '.', StringsKt.substringBefore(lowerCase, '.', lowerCase)), 10);
                if (integer2 != null && integer2 == 1) {
                    return 1;
                }
                if (integer2 != null && integer2 == 2) {
                    return 2;
                }
                return Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false)) {
                List strings = StringsKt.split(lowerCase, new char[]{}, false, 0);
                String string = (String) CollectionsKt.getOrNull(strings, 1);
                Integer integer3 = string != null ? StringsKt.toIntOrNull(string, 10) : null;
                String string2 = (String) CollectionsKt.getOrNull(strings, 3);
                if (string2 != null) {
                    Integer integer4 = StringsKt.toIntOrNull(StringsKt.takeLast(string2, 2), 10);
                    if (integer4 != null) {
                        n2 = integer4;
                    }
                }
                if (integer3 != null && integer3 == 0 && ((n2 != null && n2 == 8) || (n2 != null && n2 == 10))) {
                    return n2 == 10 ? 2 : 1;
                }
                return Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false)) {
                List strings2 = StringsKt.split(lowerCase, new char[]{}, false, 0);
                String string3 = (String) CollectionsKt.getOrNull(strings2, 1);
                if (string3 != null) {
                    Integer integer5 = StringsKt.toIntOrNull(string3, 10);
                    if (integer5 != null) {
                        String string4 = (String) CollectionsKt.getOrNull(strings2, 3);
                        if (string4 != null) {
                            Integer integer6 = StringsKt.toIntOrNull(string4, 10);
                            if (integer6 != null) {
                                n2 = integer6;
                            }
                        }
                        if ((n2 != null && n2 == 8) || (n2 != null && n2 == 10)) {
                            return vp9ProfileFlag(integer5, n2);
                        }
                    }
                }
                return Integer.MIN_VALUE;
            }
            switch (lowerCase) {
                case "av1":
                    if (n == null || n != 0 || (n2 == null || n2 != 8) && (n2 == null || n2 != 10)) {
                        return Integer.MIN_VALUE;
                    }
                    return n2 == 10 ? 2 : 1;
                case "avc":
                case "h264":
                    Integer avcProfileFlag = avcProfileFlag(n);
                    return avcProfileFlag != null ? avcProfileFlag : Integer.MIN_VALUE;
                case "vp9":
                    if (n == null || (n2 == null || n2 != 8) && (n2 == null || n2 != 10)) {
                        return Integer.MIN_VALUE;
                    }
                    return vp9ProfileFlag(n, n2);
                case "h265":
                case "hevc":
                    if (n != null && n == 1) {
                        return 1;
                    }
                    if (n != null && n == 2) {
                        return 2;
                    }
                    return Integer.MIN_VALUE;
                default:
                    return null;
            }
        }
        return null;
    }

    public static Integer parseLevelFlag(String str, Integer n) {
        if (str != null) {
            String lowerCase = str.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (StringsKt.contains(lowerCase, "", false) || StringsKt.contains(lowerCase, "", false)) {
                // the level is the last two hex digits of the profile/level part
                String string = StringsKt.takeLast(StringsKt.substringBefore(lowerCase, '.', lowerCase), 6);
                int length = string.length();
                String levelHex = string.substring(length - (2 > length ? length : 2));
                Intrinsics.checkNotNullExpressionValue(levelHex, "substring(...)");
                Integer integer = legacyLevelFlag(StringsKt.toIntOrNull(levelHex, 16));
                return integer != null ? integer : Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false) || StringsKt.contains(lowerCase, "", false)) {
                // first part after the first one that starts with a tier letter followed by digits
                String string2 = null;
                Iterator iterator = CollectionsKt.drop(StringsKt.split(lowerCase, new char[]{}, false, 0), 1).iterator();
                label81:
                while (iterator.hasNext()) {
                    String str2 = (String) iterator.next();
                    if (str2.length() <= 1 || !StringsKt.contains(str2, 'l', false) && !StringsKt.contains(str2, 'h', false)) {
                        continue;
                    }
                    String digits = StringsKt.drop(str2, 1);
                    for (int i = 0; i < digits.length(); i++) {
                        if (!Character.isDigit(digits.charAt(i))) {
                            continue label81;
                        }
                    }
                    string2 = str2;
                    break;
                }
                if (string2 == null) {
                    return Integer.MIN_VALUE;
                }
                Integer integer2 = hevcLevelFlag(StringsKt.toIntOrNull(StringsKt.drop(string2, 1), 10), StringsKt.contains(string2, 'h', false));
                return integer2 != null ? integer2 : Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false)) {
                String string = (String) CollectionsKt.getOrNull(StringsKt.split(lowerCase, new char[]{}, false, 0), 2);
                Integer integer = string != null ? StringsKt.toIntOrNull(StringsKt.takeLast(string, 2), 10) : null;
                if (integer != null && 0 <= integer && integer < 24) {
                    return 1 << integer;
                }
                return Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false)) {
                String string2 = (String) CollectionsKt.getOrNull(StringsKt.split(lowerCase, new char[]{}, false, 0), 2);
                Integer integer = string2 != null ? StringsKt.toIntOrNull(string2, 10) : null;
                Integer flag = indexToFlag(integer);
                return flag != null ? flag : Integer.MIN_VALUE;
            }
            switch (lowerCase) {
                case "av1":
                    if (n != null && 0 <= n && n < 24) {
                        return 1 << n;
                    }
                    return Integer.MIN_VALUE;
                case "avc":
                case "h264":
                    Integer legacyLevelFlag = legacyLevelFlag(n);
                    return legacyLevelFlag != null ? legacyLevelFlag : Integer.MIN_VALUE;
                case "vp9":
                    Integer flag = n != null ? indexToFlag(n) : null;
                    return flag != null ? flag : Integer.MIN_VALUE;
                case "h265":
                case "hevc":
                    Integer hevcLevelFlag = hevcLevelFlag(n, false);
                    return hevcLevelFlag != null ? hevcLevelFlag : Integer.MIN_VALUE;
                default:
                    return null;
            }
        }
        return null;
    }

    public static Integer indexToFlag(Integer num) {
        int i = CollectionsKt.listOf(new Integer[0]).indexOf(num);
        if (i < 0) {
            return null;
        }
        int i2 = 1 << i;
        Integer integer = Integer.valueOf(i2);
        return integer;
    }

    public static Integer vp9ProfileFlag(Integer n, Integer n3) {
        if (n == null || n == 0) {
            // a missing bit depth counts as 8
            return (n3 != null ? n3 : 8) > 8 ? 4 : 1;
        }
        if (n == 1) {
            return 2;
        }
        if (n == 2) {
            return 4;
        }
        if (n == 3) {
            return 8;
        }
        return Integer.MIN_VALUE;
    }

    public static Integer legacyLevelFlag(Integer num) {
        return (num != null && num == 10)
                ? Integer.valueOf(1)
                : (num != null && num == 11)
                ? Integer.valueOf(4)
                : (num != null && num == 12)
                ? Integer.valueOf(8)
                : (num != null && num == 13)
                ? Integer.valueOf(16)
                : (num != null && num == 20)
                ? Integer.valueOf(32)
                : (num != null && num == 21)
                ? Integer.valueOf(64)
                : (num != null && num == 22)
                ? Integer.valueOf(128)
                : (num != null && num == 30)
                ? Integer.valueOf(256)
                : (num != null && num == 31)
                ? Integer.valueOf(512)
                : (num != null && num == 32)
                ? Integer.valueOf(1024)
                : (num != null && num == 40)
                ? Integer.valueOf(2048)
                : (num != null && num == 41)
                ? Integer.valueOf(4096)
                : (num != null && num == 42)
                ? Integer.valueOf(8192)
                : (num != null && num == 50)
                ? Integer.valueOf(16384)
                : (num != null && num == 51)
                ? Integer.valueOf(32768)
                : (num != null && num == 52)
                ? Integer.valueOf(65536)
                : (num != null && num == 60)
                ? Integer.valueOf(131072)
                : (num != null && num == 61)
                ? Integer.valueOf(262144)
                : (num != null && num == 62)
                ? Integer.valueOf(524288)
                : null;
    }

    public static Integer avcProfileFlag(Integer num) {
        return (num != null && num == 66)
                ? Integer.valueOf(1)
                : (num != null && num == 77)
                ? Integer.valueOf(2)
                : (num != null && num == 88)
                ? Integer.valueOf(4)
                : (num != null && num == 100)
                ? Integer.valueOf(8)
                : (num != null && num == 110)
                ? Integer.valueOf(16)
                : (num != null && num == 122)
                ? Integer.valueOf(32)
                : (num != null && num == 244)
                ? Integer.valueOf(64)
                : null;
    }

    public static Integer hevcLevelFlag(Integer num, boolean z) {
        return (num != null && num == 30)
                ? z ? null : Integer.valueOf(1)
                : (num != null && num == 60)
                ? Integer.valueOf(z ? 8 : 4)
                : (num != null && num == 63)
                ? Integer.valueOf(z ? 32 : 16)
                : (num != null && num == 90)
                ? Integer.valueOf(z ? 128 : 64)
                : (num != null && num == 93)
                ? Integer.valueOf(z ? 512 : 256)
                : (num != null && num == 120)
                ? Integer.valueOf(z ? 2048 : 1024)
                : (num != null && num == 123)
                ? Integer.valueOf(z ? 8192 : 4096)
                : (num != null && num == 150)
                ? Integer.valueOf(z ? 32768 : 16384)
                : (num != null && num == 153)
                ? Integer.valueOf(z ? 131072 : 65536)
                : (num != null && num == 156)
                ? Integer.valueOf(z ? 524288 : 262144)
                : (num != null && num == 180)
                ? Integer.valueOf(z ? 2097152 : 1048576)
                : (num != null && num == 183)
                ? Integer.valueOf(z ? 8388608 : 4194304)
                : (num != null && num == 186)
                ? Integer.valueOf(z ? 33554432 : 16777216)
                : null;
    }

    public static boolean isLevelSupported(int level, int i2, String str) {
        if (str == null) {
            return false;
        }
        String lowerCase = str.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        if (StringsKt.contains(lowerCase, "", false) || StringsKt.contains(lowerCase, "", false) || lowerCase.equals("hevc") || lowerCase.equals("")) {
            List listOf = CollectionsKt.listOf(new Integer[0]);
            List listOf2 = CollectionsKt.listOf(new Integer[0]);
            int indexOf = listOf.indexOf(i2);
            int indexOf2 = listOf2.indexOf(i2);
            int indexOf3 = listOf.indexOf(level);
            int indexOf4 = listOf2.indexOf(level);
            int coerceAtLeast = Math.max(indexOf, indexOf2);
            int coerceAtLeast2 = Math.max(indexOf3, indexOf4);
            if (coerceAtLeast < 0 || coerceAtLeast2 < 0 || coerceAtLeast2 < coerceAtLeast) {
                return false;
            }
            if (indexOf2 >= 0 && indexOf4 < 0) {
                return false;
            }
            return true;
        }
        return level >= i2;
    }

}
