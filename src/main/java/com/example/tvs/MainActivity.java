/*
 * Serves as the Flutter host activity and adds two native helpers: installing a downloaded update
 * package, and choosing a hardware video decoder for each stream. The activity gets its engine
 * from FlutterEngineHolder, registers plugins on it, and binds four method channels to handlers.
 * Decoder choice goes from selectDecoders to listHardwareDecoders and then to findCodec for each
 * stream. findCodec turns the codec text into a MIME type and asks parseProfileFlag and
 * parseLevelFlag for MediaCodec profile and level constants, where null means no constraint and
 * Integer.MIN_VALUE means the decoder is rejected. For update packages, resolveApkFile checks a
 * path and installApk hands the file to the system installer.
 */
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
import android.media.MediaCodecInfo.CodecProfileLevel;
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
    /**
     * The Dart side has to open its channels with these exact names, or its calls never reach the
     * handlers bound in configureFlutterEngine.
     */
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
        // The fragment is looked up by its "flutter_fragment" tag when the field is not set yet,
        // for example while the activity is being recreated.
        FlutterFragment fragment = this.flutterFragment;
        if (fragment == null) {
            fragment = (FlutterFragment) getSupportFragmentManager().findFragmentByTag("flutter_fragment");
        }
        // Generated plugins are registered only when there is no fragment or the fragment was not
        // given an injected engine.
        if (!(fragment == null) && fragment.isFlutterEngineInjected()) {
        } else {
            GeneratedPluginRegistrant.registerWith(flutterEngine);
        }

        // The has() checks stop a second configure pass on the same engine from adding another
        // instance of either plugin.
        if (!plugins.has(AudioGainPlugin.class)) {
            plugins.add(new AudioGainPlugin());
        }
        if (!plugins.has(PdfPreviewPlugin.class)) {
            plugins.add(new PdfPreviewPlugin());
        }

        // Each channel uses the engine's binary messenger. The three ChannelHandler instances
        // share this activity and differ only in their integer argument. Setting a handler
        // replaces any earlier handler on the same channel name.
        new MethodChannel(dartExecutor.getBinaryMessenger(), this.deviceChannel).setMethodCallHandler(new ChannelHandler(this, 0));
        new MethodChannel(dartExecutor.getBinaryMessenger(), this.nodeChannel).setMethodCallHandler(new NodeChannelHandler(20));
        new MethodChannel(dartExecutor.getBinaryMessenger(), this.appUpdateChannel).setMethodCallHandler(new ChannelHandler(this, 1));
        new MethodChannel(dartExecutor.getBinaryMessenger(), this.configCenterChannel).setMethodCallHandler(new ChannelHandler(this, 2));
    }

    public final void installApk(File file) {
        // The authority has to match a FileProvider declared in the manifest, and getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".update_file_provider", file);
        Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
        intent.setData(uriForFile);
        // The clip data carries the URI so that the read-grant flag below reaches the installer
        // for this content URI.
        intent.setClipData(ClipData.newRawUri("", uriForFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    public final File resolveApkFile(String path) throws IOException {
        // Both paths are made canonical, which resolves ".." segments and symbolic links before
        // they are compared. An IOException from this step goes to the caller.
        File cacheDir = new File(getCacheDir(), "updates").getCanonicalFile();
        File canonicalFile = new File(path).getCanonicalFile();
        // Returns null unless the path is an existing regular file whose name ends in ".apk", in
        // any letter case.
        if (!canonicalFile.isFile()) {
            return null;
        }
        String name = canonicalFile.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        if (!StringsKt.endsWith(name, ".apk", true)) {
            return null;
        }
        File parentFile = canonicalFile.getParentFile();
        // Only files directly inside cache/updates are accepted. For example, cache/updates/a.APK
        // is accepted, while cache/updates/sub/a.apk and cache/updates/../a.apk are both rejected.
        if (Intrinsics.areEqual(parentFile != null ? parentFile.getCanonicalFile() : null, cacheDir)) {
            return canonicalFile;
        }
        return null;
    }

    // For each requested stream, picks a hardware decoder able to play it.
    public static ArrayList selectDecoders(List streams) {
        // The hardware decoder list is built once per call and shared by every stream.
        ArrayList decoders = listHardwareDecoders();
        ArrayList result = new ArrayList<>();
        // Each element is cast to Map, so an element that is not a map throws ClassCastException.
        for (Map map : (List<Map>) streams) {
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
                // A stream needs a numeric index, a positive width and height, and a codec string
                // that is not blank. Streams that fail these checks, or for which no decoder is
                // found, are left out, so the result can be shorter than the input, though it
                // keeps the input order.
                if (width != null && height != null && width > 0 && height > 0
                        && codec != null && !StringsKt.isBlank(codec)) {
                    // No profile, level or bit depth is passed, so any profile or level constraint
                    // can only come from the codec text itself.
                    MediaCodecInfo info = findCodec(decoders, codec, width, height, frameRate, null, null, null);
                    if (info != null) {
                        // The index is stored as an Integer even if it came in as a Long or
                        // Double; for example, 2.0 becomes 2.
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
        // REGULAR_CODECS leaves out codecs that are only usable in tunneled or other special
        // modes.
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        Intrinsics.checkNotNullExpressionValue(codecInfos, "getCodecInfos(...)");
        ArrayList<MediaCodecInfo> hardwareDecoders = new ArrayList();
        for (MediaCodecInfo mediaCodecInfo : codecInfos) {
            if (!mediaCodecInfo.isEncoder()) {
                boolean isHardware = true;
                // From API 29 (Q) the platform reports hardware acceleration directly. A decoder
                // counts as hardware only if it is accelerated and not marked software-only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!mediaCodecInfo.isHardwareAccelerated() || mediaCodecInfo.isSoftwareOnly()) {
                        isHardware = false;
                    }
                } else {
                    // older systems: hardware decoders are told apart by their name
                    String name = mediaCodecInfo.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    // Lower-casing with Locale.ROOT keeps the name test independent of the device
                    // language, for example the Turkish dotted and dotless i.
                    String lowerCase = name.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    isHardware = (StringsKt.contains(lowerCase, "", false)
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
                if (isHardware) {
                    hardwareDecoders.add(mediaCodecInfo);
                }
            }
        }
        return hardwareDecoders;
    }

    public static MediaCodecInfo findCodec(ArrayList decoders, String codec, int width, int height, Double frameRate, Integer profile, Integer level, Integer bitDepth) {
        String mime;
        if (codec != null && (mime = StringsKt.trim((CharSequence) codec).toString()) != null) {
            String lowerCase = mime.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            // Codec text that no branch matches leaves mime null, and findCodec then returns null
            // without looking at any decoder.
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
        // Decoders are tried in list order, and the first one that passes every check is returned.
        for (Object item : decoders) {
            MediaCodecInfo mediaCodecInfoObj = (MediaCodecInfo) item;
            String[] supportedTypeList = mediaCodecInfoObj.getSupportedTypes();
            Intrinsics.checkNotNullExpressionValue(supportedTypeList, "getSupportedTypes(...)");
            int length = supportedTypeList.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                // startsWith matches an advertised type that begins with the normalized MIME type.
                if (StringsKt.startsWith(supportedTypeList[i], mime, false)) {
                    // only the first matching type is checked; any failure moves on to the next codec
                    try {
                        // getCapabilitiesForType is called with the normalized MIME type, not the
                        // advertised entry. It throws if the codec does not list that exact type,
                        // and the catch then skips the decoder.
                        MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfoObj.getCapabilitiesForType(mime);
                        Integer profileFlag = parseProfileFlag(codec, profile, bitDepth);
                        Integer levelFlag = parseLevelFlag(codec, level);
                        // Integer.MIN_VALUE from either parser means the profile or level could
                        // not be recognized, and the decoder is rejected through the break after
                        // this block. A null flag adds no constraint.
                        if ((profileFlag == null || profileFlag.intValue() != Integer.MIN_VALUE) && (levelFlag == null || levelFlag.intValue() != Integer.MIN_VALUE)) {
                            if (profileFlag != null || levelFlag != null) {
                                ArrayList<MediaCodecInfo.CodecProfileLevel> matching = new ArrayList();
                                // Keeps the profile-level pairs whose profile equals the wanted
                                // flag, or all pairs when only a level is constrained.
                                for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : codecCapabilities.profileLevels) {
                                    if (profileFlag == null || codecProfileLevel.profile == profileFlag.intValue()) {
                                        matching.add(codecProfileLevel);
                                    }
                                }
                                if (matching.isEmpty()) {
                                    break;
                                }
                                // The level only needs to be met by one of the pairs kept for the
                                // matching profile.
                                if (levelFlag != null) {
                                    boolean levelFound = false;
                                    for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : matching) {
                                        if (isLevelSupported(codecProfileLevel.level, levelFlag, codec)) {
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
                            // A null, zero or negative frame rate is treated as unknown.
                            Double rate = frameRate != null && frameRate > 0.0 ? frameRate : null;
                            // Without a frame rate only the size is checked.
                            if (videoCapabilities == null || (rate == null ? !videoCapabilities.isSizeSupported(width, height) && !videoCapabilities.isSizeSupported(height, width) : !videoCapabilities.areSizeAndRateSupported(width, height, rate) && !videoCapabilities.areSizeAndRateSupported(height, width, rate))) {
                                break;
                            }
                            return mediaCodecInfoObj;
                        }
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
                i++;
            }
        }
        return null;
    }

    /**
     * Returns a MediaCodec profile constant for the codec text. It returns null when no profile
     * rule applies, and Integer.MIN_VALUE when a rule applies but the values fit none of its
     * cases. The text is read first through the detailed-form branches, and plain codec names then
     * use the separate profile and bitDepth arguments.
     */
    public static Integer parseProfileFlag(String codec, Integer profile, Integer bitDepth) {
        if (codec != null) {
            String lowerCase = codec.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (StringsKt.contains(lowerCase, "", false)
                    || StringsKt.contains(lowerCase, "", false)) {
                // Takes the text before the first dot, keeps its last two characters and reads
                // them as hexadecimal. For example, "64" gives 100, which avcProfileFlag maps to
                // AVCProfileHigh.
                Integer flag = avcProfileFlag(StringsKt.toIntOrNull(StringsKt.takeLast(StringsKt.substringBefore(lowerCase, '.', lowerCase), 2), 16));
                return flag != null ? flag : Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false)
                    || StringsKt.contains(lowerCase, "", false)) {
                // The text before the first dot has no dot left, so substringBeforeLast returns it
                // whole. That text is read as a decimal profile number, and only 1 and 2 are
                // accepted.
                Integer profileNumber = StringsKt.toIntOrNull(StringsKt.substringBeforeLast(StringsKt.substringBefore(lowerCase, '.', lowerCase), '.', StringsKt.substringBefore(lowerCase, '.', lowerCase)), 10);
                if (profileNumber != null && profileNumber == 1) {
                    return 1;
                }
                if (profileNumber != null && profileNumber == 2) {
                    return 2;
                }
                return Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false)) {
                List parts = StringsKt.split(lowerCase, new char[]{}, false, 0);
                String profilePart = (String) CollectionsKt.getOrNull(parts, 1);
                Integer profileNumber = profilePart != null ? StringsKt.toIntOrNull(profilePart, 10) : null;
                // The last two characters of the fourth part override the bitDepth argument when
                // they are numeric.
                String depthPart = (String) CollectionsKt.getOrNull(parts, 3);
                if (depthPart != null) {
                    Integer partDepth = StringsKt.toIntOrNull(StringsKt.takeLast(depthPart, 2), 10);
                    if (partDepth != null) {
                        bitDepth = partDepth;
                    }
                }
                // Only profile 0 with bit depth 8 or 10 is accepted, and it maps to 1 for 8-bit or
                // 2 for 10-bit. These are the numbers that the plain av1 case below gets from
                // AV1ProfileMain8 and AV1ProfileMain10.
                if (profileNumber != null && profileNumber == 0 && ((bitDepth != null && bitDepth == 8) || (bitDepth != null && bitDepth == 10))) {
                    return bitDepth == 10 ? 2 : 1;
                }
                return Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false)) {
                List parts = StringsKt.split(lowerCase, new char[]{}, false, 0);
                String profilePart = (String) CollectionsKt.getOrNull(parts, 1);
                if (profilePart != null) {
                    Integer profileNumber = StringsKt.toIntOrNull(profilePart, 10);
                    if (profileNumber != null) {
                        // Here the whole fourth part, not just its last two characters, is read as
                        // the bit depth.
                        String depthPart = (String) CollectionsKt.getOrNull(parts, 3);
                        if (depthPart != null) {
                            Integer partDepth = StringsKt.toIntOrNull(depthPart, 10);
                            if (partDepth != null) {
                                bitDepth = partDepth;
                            }
                        }
                        if ((bitDepth != null && bitDepth == 8) || (bitDepth != null && bitDepth == 10)) {
                            return vp9ProfileFlag(profileNumber, bitDepth);
                        }
                    }
                }
                return Integer.MIN_VALUE;
            }
            switch (lowerCase) {
                case "av1":
                    // A plain av1 name needs profile 0 and a bit depth of 8 or 10. Any other
                    // combination, including a missing value, gives Integer.MIN_VALUE.
                    if (profile == null || profile != 0 || (bitDepth == null || bitDepth != 8) && (bitDepth == null || bitDepth != 10)) {
                        return Integer.MIN_VALUE;
                    }
                    return bitDepth == 10 ? CodecProfileLevel.AV1ProfileMain10 : CodecProfileLevel.AV1ProfileMain8;
                case "avc":
                case "h264":
                    Integer avcProfileFlag = avcProfileFlag(profile);
                    return avcProfileFlag != null ? avcProfileFlag : Integer.MIN_VALUE;
                case "vp9":
                    // A plain vp9 name needs both a profile and a bit depth of 8 or 10.
                    // vp9ProfileFlag then picks the profile constant.
                    if (profile == null || (bitDepth == null || bitDepth != 8) && (bitDepth == null || bitDepth != 10)) {
                        return Integer.MIN_VALUE;
                    }
                    return vp9ProfileFlag(profile, bitDepth);
                case "h265":
                case "hevc":
                    if (profile != null && profile == 1) {
                        return CodecProfileLevel.HEVCProfileMain;
                    }
                    if (profile != null && profile == 2) {
                        return CodecProfileLevel.HEVCProfileMain10;
                    }
                    return Integer.MIN_VALUE;
                // An unknown plain name gives null, so findCodec matches on type, size and rate
                // only.
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Returns a MediaCodec level flag for the codec text, using the same null and
     * Integer.MIN_VALUE conventions as parseProfileFlag. Plain codec names take their level from
     * the level argument.
     */
    public static Integer parseLevelFlag(String codec, Integer level) {
        if (codec != null) {
            String lowerCase = codec.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (StringsKt.contains(lowerCase, "", false) || StringsKt.contains(lowerCase, "", false)) {
                // the level is the last two hex digits of the profile/level part
                String profileLevel = StringsKt.takeLast(StringsKt.substringBefore(lowerCase, '.', lowerCase), 6);
                int length = profileLevel.length();
                // If the text is shorter than two characters, all of it is used. For example, a
                // final "1f" is read as hexadecimal 31, which maps to AVCLevel31.
                String levelHex = profileLevel.substring(length - (2 > length ? length : 2));
                Intrinsics.checkNotNullExpressionValue(levelHex, "substring(...)");
                Integer flag = avcLevelFlag(StringsKt.toIntOrNull(levelHex, 16));
                return flag != null ? flag : Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false) || StringsKt.contains(lowerCase, "", false)) {
                // first part after the first one that starts with a tier letter followed by digits
                String levelPart = null;
                Iterator iterator = CollectionsKt.drop(StringsKt.split(lowerCase, new char[]{}, false, 0), 1).iterator();
                label81:
                while (iterator.hasNext()) {
                    String part = (String) iterator.next();
                    // A usable part must have a tier letter as its first character, because every
                    // character after the first must be a digit. For example, "l93" gives
                    // main-tier level 93 and "h120" gives high-tier level 120.
                    if (part.length() <= 1 || !StringsKt.contains(part, 'l', false) && !StringsKt.contains(part, 'h', false)) {
                        continue;
                    }
                    String digits = StringsKt.drop(part, 1);
                    for (int i = 0; i < digits.length(); i++) {
                        if (!Character.isDigit(digits.charAt(i))) {
                            continue label81;
                        }
                    }
                    levelPart = part;
                    break;
                }
                if (levelPart == null) {
                    return Integer.MIN_VALUE;
                }
                // The tier comes from whether the chosen part contains 'h'. hevcLevelFlag then
                // turns the number into the matching tier constant.
                Integer flag = hevcLevelFlag(StringsKt.toIntOrNull(StringsKt.drop(levelPart, 1), 10), StringsKt.contains(levelPart, 'h', false));
                return flag != null ? flag : Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false)) {
                String levelPart = (String) CollectionsKt.getOrNull(StringsKt.split(lowerCase, new char[]{}, false, 0), 2);
                Integer levelNumber = levelPart != null ? StringsKt.toIntOrNull(StringsKt.takeLast(levelPart, 2), 10) : null;
                // Levels 0 to 23 become a single bit. For example, "08" gives 8 and then 1 << 8 =
                // 256. The upper bound keeps the shift inside the range used here.
                if (levelNumber != null && 0 <= levelNumber && levelNumber < 24) {
                    return 1 << levelNumber;
                }
                return Integer.MIN_VALUE;
            }
            if (StringsKt.contains(lowerCase, "", false)) {
                String levelPart = (String) CollectionsKt.getOrNull(StringsKt.split(lowerCase, new char[]{}, false, 0), 2);
                Integer levelNumber = levelPart != null ? StringsKt.toIntOrNull(levelPart, 10) : null;
                Integer flag = indexToFlag(levelNumber);
                return flag != null ? flag : Integer.MIN_VALUE;
            }
            switch (lowerCase) {
                case "av1":
                    // A plain av1 level is shifted the same way, so level 5 gives 32.
                    if (level != null && 0 <= level && level < 24) {
                        return 1 << level;
                    }
                    return Integer.MIN_VALUE;
                case "avc":
                case "h264":
                    Integer avcLevelFlag = avcLevelFlag(level);
                    return avcLevelFlag != null ? avcLevelFlag : Integer.MIN_VALUE;
                case "vp9":
                    // A plain vp9 level is looked up by its position through indexToFlag.
                    Integer flag = level != null ? indexToFlag(level) : null;
                    return flag != null ? flag : Integer.MIN_VALUE;
                case "h265":
                case "hevc":
                    // Plain hevc and h265 names always use the main tier.
                    Integer hevcLevelFlag = hevcLevelFlag(level, false);
                    return hevcLevelFlag != null ? hevcLevelFlag : Integer.MIN_VALUE;
                default:
                    return null;
            }
        }
        return null;
    }

    public static Integer indexToFlag(Integer level) {
        // The level's position in the list becomes a single-bit flag; for example, position 3
        // gives 8. A level that is not in the list gives null, which callers turn into
        // Integer.MIN_VALUE.
        int index = CollectionsKt.listOf(new Integer[0]).indexOf(level);
        if (index < 0) {
            return null;
        }
        return Integer.valueOf(1 << index);
    }

    public static Integer vp9ProfileFlag(Integer profile, Integer bitDepth) {
        // A missing profile is handled like profile 0. In that case a bit depth above 8 selects
        // VP9Profile2, so profile 0 at 10 bits gives VP9Profile2.
        if (profile == null || profile == 0) {
            // a missing bit depth counts as 8
            return (bitDepth != null ? bitDepth : 8) > 8 ? CodecProfileLevel.VP9Profile2 : CodecProfileLevel.VP9Profile0;
        }
        // Profiles 1 to 3 map straight to their constants, and any other value gives
        // Integer.MIN_VALUE.
        if (profile == 1) {
            return CodecProfileLevel.VP9Profile1;
        }
        if (profile == 2) {
            return CodecProfileLevel.VP9Profile2;
        }
        if (profile == 3) {
            return CodecProfileLevel.VP9Profile3;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The level number is ten times the level, so 31 means level 3.1 and 10 means level 1. A value
     * not listed, or null, gives null.
     */
    public static Integer avcLevelFlag(Integer level) {
        return (level != null && level == 10)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel1)
                : (level != null && level == 11)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel11)
                : (level != null && level == 12)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel12)
                : (level != null && level == 13)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel13)
                : (level != null && level == 20)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel2)
                : (level != null && level == 21)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel21)
                : (level != null && level == 22)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel22)
                : (level != null && level == 30)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel3)
                : (level != null && level == 31)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel31)
                : (level != null && level == 32)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel32)
                : (level != null && level == 40)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel4)
                : (level != null && level == 41)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel41)
                : (level != null && level == 42)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel42)
                : (level != null && level == 50)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel5)
                : (level != null && level == 51)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel51)
                : (level != null && level == 52)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel52)
                : (level != null && level == 60)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel6)
                : (level != null && level == 61)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel61)
                : (level != null && level == 62)
                ? Integer.valueOf(CodecProfileLevel.AVCLevel62)
                : null;
    }

    /**
     * The numbers are the AVC profile identifiers; for example, 66 gives Baseline and 100 gives
     * High. Anything else gives null.
     */
    public static Integer avcProfileFlag(Integer profile) {
        return (profile != null && profile == 66)
                ? Integer.valueOf(CodecProfileLevel.AVCProfileBaseline)
                : (profile != null && profile == 77)
                ? Integer.valueOf(CodecProfileLevel.AVCProfileMain)
                : (profile != null && profile == 88)
                ? Integer.valueOf(CodecProfileLevel.AVCProfileExtended)
                : (profile != null && profile == 100)
                ? Integer.valueOf(CodecProfileLevel.AVCProfileHigh)
                : (profile != null && profile == 110)
                ? Integer.valueOf(CodecProfileLevel.AVCProfileHigh10)
                : (profile != null && profile == 122)
                ? Integer.valueOf(CodecProfileLevel.AVCProfileHigh422)
                : (profile != null && profile == 244)
                ? Integer.valueOf(CodecProfileLevel.AVCProfileHigh444)
                : null;
    }

    /**
     * The numbers are thirty times the level, so 93 means level 3.1 and 150 means level 5. Level
     * 30 gives null for the high tier because there is no high-tier level 1 constant here.
     */
    public static Integer hevcLevelFlag(Integer level, boolean highTier) {
        return (level != null && level == 30)
                ? highTier ? null : Integer.valueOf(CodecProfileLevel.HEVCMainTierLevel1)
                : (level != null && level == 60)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel2 : CodecProfileLevel.HEVCMainTierLevel2)
                : (level != null && level == 63)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel21 : CodecProfileLevel.HEVCMainTierLevel21)
                : (level != null && level == 90)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel3 : CodecProfileLevel.HEVCMainTierLevel3)
                : (level != null && level == 93)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel31 : CodecProfileLevel.HEVCMainTierLevel31)
                : (level != null && level == 120)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel4 : CodecProfileLevel.HEVCMainTierLevel4)
                : (level != null && level == 123)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel41 : CodecProfileLevel.HEVCMainTierLevel41)
                : (level != null && level == 150)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel5 : CodecProfileLevel.HEVCMainTierLevel5)
                : (level != null && level == 153)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel51 : CodecProfileLevel.HEVCMainTierLevel51)
                : (level != null && level == 156)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel52 : CodecProfileLevel.HEVCMainTierLevel52)
                : (level != null && level == 180)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel6 : CodecProfileLevel.HEVCMainTierLevel6)
                : (level != null && level == 183)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel61 : CodecProfileLevel.HEVCMainTierLevel61)
                : (level != null && level == 186)
                ? Integer.valueOf(highTier ? CodecProfileLevel.HEVCHighTierLevel62 : CodecProfileLevel.HEVCMainTierLevel62)
                : null;
    }

    /**
     * Decides whether a decoder's advertised level flag meets the required one. A null codec
     * always fails.
     */
    public static boolean isLevelSupported(int level, int required, String codec) {
        if (codec == null) {
            return false;
        }
        String lowerCase = codec.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        if (StringsKt.contains(lowerCase, "", false) || StringsKt.contains(lowerCase, "", false) || lowerCase.equals("hevc") || lowerCase.equals("")) {
            List listOf = CollectionsKt.listOf(new Integer[0]);
            List listOf2 = CollectionsKt.listOf(new Integer[0]);
            int indexOf = listOf.indexOf(required);
            int indexOf2 = listOf2.indexOf(required);
            int indexOf3 = listOf.indexOf(level);
            int indexOf4 = listOf2.indexOf(level);
            // For both the required and the offered level, the larger of the two list positions is
            // kept. The check fails if either level is in neither list or if the offered position
            // is lower than the required one.
            int coerceAtLeast = Math.max(indexOf, indexOf2);
            int coerceAtLeast2 = Math.max(indexOf3, indexOf4);
            if (coerceAtLeast < 0 || coerceAtLeast2 < 0 || coerceAtLeast2 < coerceAtLeast) {
                return false;
            }
            // A required level that is in the second list also needs an offered level in that
            // list.
            if (indexOf2 >= 0 && indexOf4 < 0) {
                return false;
            }
            return true;
        }
        // The other codecs compare the raw flags. This works because those level flags rise with
        // the level, as the 1 << n values built in parseLevelFlag do.
        return level >= required;
    }

}
