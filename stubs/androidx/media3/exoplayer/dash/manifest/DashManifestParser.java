// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.DashManifestParser: an MPD parser over
// XmlPullParser with Media3's overridable steps (parseMediaPresentationDescription, parsePeriod, parseBaseUrl,
// parseAdaptationSet, parseRepresentation, buildRepresentation, buildSegmentTimelineElement, ...). It covers
// MPD/Period/AdaptationSet/Representation attributes, BaseURL, Location, UTCTiming, ProgramInformation,
// ServiceDescription, ContentProtection (scheme UUIDs and cenc:pssh), Role, Label, AudioChannelConfiguration and
// SegmentBase/SegmentList/SegmentTemplate with SegmentTimeline and inheritance.
package androidx.media3.exoplayer.dash.manifest;

import android.net.Uri;
import android.util.Base64;
import android.util.Pair;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.DrmInitData.SchemeData;
import androidx.media3.common.Format;
import androidx.media3.common.Label;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.UriUtil;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.ParsingLoadable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {
    /** What a Representation element says, before the Representation is built. */
    protected static final class RepresentationInfo {
        public final Format format;
        public final List<BaseUrl> baseUrls;
        public final SegmentBase segmentBase;
        @Nullable public final String drmSchemeType;
        public final ArrayList<SchemeData> drmSchemeDatas;
        public final ArrayList<Descriptor> inbandEventStreams;
        public final long revisionId;
        public final List<Descriptor> essentialProperties;
        public final List<Descriptor> supplementalProperties;

        public RepresentationInfo(Format format, List<BaseUrl> baseUrls, SegmentBase segmentBase,
                                  @Nullable String drmSchemeType, ArrayList<SchemeData> drmSchemeDatas,
                                  ArrayList<Descriptor> inbandEventStreams, List<Descriptor> essentialProperties,
                                  List<Descriptor> supplementalProperties, long revisionId) {
            this.format = format;
            this.baseUrls = baseUrls;
            this.segmentBase = segmentBase;
            this.drmSchemeType = drmSchemeType;
            this.drmSchemeDatas = drmSchemeDatas;
            this.inbandEventStreams = inbandEventStreams;
            this.essentialProperties = essentialProperties;
            this.supplementalProperties = supplementalProperties;
            this.revisionId = revisionId;
        }
    }

    // Role values of the DASH role scheme that audio and video use, and the flag each one sets.
    private static final String[] DASH_ROLES = {"main", "alternate", "supplementary", "commentary", "dub", "emergency",
            "description"};
    private static final int[] DASH_ROLE_FLAGS = {C.ROLE_FLAG_MAIN, C.ROLE_FLAG_ALTERNATE, C.ROLE_FLAG_SUPPLEMENTARY,
            C.ROLE_FLAG_COMMENTARY, C.ROLE_FLAG_DUB, C.ROLE_FLAG_EMERGENCY, C.ROLE_FLAG_DESCRIBES_VIDEO};

    private final XmlPullParserFactory xmlParserFactory;

    public DashManifestParser() {
        try {
            xmlParserFactory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("No XML pull parser", e);
        }
    }

    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = xmlParserFactory.newPullParser();
            xpp.setInput(inputStream, null);
            // The document's first element must be the MPD.
            while (xpp.next() != XmlPullParser.START_TAG) {
                if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) throw notAnMpd();
            }
            if (!"MPD".equals(xpp.getName())) throw notAnMpd();
            return parseMediaPresentationDescription(xpp, uri);
        } catch (XmlPullParserException e) {
            throw ParserException.createForMalformedManifest(null, e);
        }
    }

    private static ParserException notAnMpd() {
        return ParserException.createForMalformedManifest("The document has no MPD element", null);
    }

    /**
     * The MPD element. Each Period starts at its @start, else where the one before it ends (the first of a static
     * MPD at 0). In a dynamic MPD a period that cannot be placed so, and all after it, are left out; in a static one
     * it is an error. Without @mediaPresentationDuration the MPD lasts until its last period ends.
     */
    protected DashManifest parseMediaPresentationDescription(XmlPullParser xpp, Uri documentBaseUri)
            throws XmlPullParserException, IOException {
        boolean dvbProfileDeclared = isDvbProfileDeclared(xpp.getAttributeValue(null, "profiles"));
        boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
        long availabilityStartTime = parseDateTime(xpp, "availabilityStartTime", C.TIME_UNSET);
        long durationMs = parseDuration(xpp, "mediaPresentationDuration", C.TIME_UNSET);
        long minBufferTimeMs = parseDuration(xpp, "minBufferTime", C.TIME_UNSET);
        // These three apply to dynamic MPDs only.
        long minUpdateTimeMs = dynamic ? parseDuration(xpp, "minimumUpdatePeriod", C.TIME_UNSET) : C.TIME_UNSET;
        long timeShiftBufferDepthMs = dynamic ? parseDuration(xpp, "timeShiftBufferDepth", C.TIME_UNSET) : C.TIME_UNSET;
        long suggestedPresentationDelayMs = dynamic ? parseDuration(xpp, "suggestedPresentationDelay", C.TIME_UNSET) : C.TIME_UNSET;
        long publishTimeMs = parseDateTime(xpp, "publishTime", C.TIME_UNSET);
        ProgramInformation programInformation = null;
        UtcTimingElement utcTiming = null;
        Uri location = null;
        ServiceDescriptionElement serviceDescription = null;
        List<BaseUrl> documentUrls = Collections.singletonList(baseUrl(documentBaseUri.toString()));
        ArrayList<BaseUrl> baseUrls = new ArrayList<>();
        ArrayList<Period> periods = new ArrayList<>();
        long periodEndMs = dynamic ? C.TIME_UNSET : 0;
        boolean unplaced = false;
        for (xpp.next(); !isEndTag(xpp, "MPD"); xpp.next()) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) continue;
            switch (xpp.getName()) {
                case "BaseURL":
                    baseUrls.addAll(parseBaseUrl(xpp, documentUrls, dvbProfileDeclared));
                    break;
                case "ProgramInformation":
                    programInformation = parseProgramInformation(xpp);
                    break;
                case "UTCTiming":
                    utcTiming = new UtcTimingElement(xpp.getAttributeValue(null, "schemeIdUri"), xpp.getAttributeValue(null, "value"));
                    skipElement(xpp);
                    break;
                case "Location":
                    location = UriUtil.resolveToUri(documentBaseUri.toString(), xpp.nextText());
                    break;
                case "ServiceDescription":
                    serviceDescription = parseServiceDescription(xpp);
                    break;
                case "Period":
                    if (unplaced) {
                        skipElement(xpp);
                        break;
                    }
                    Pair<Period, Long> periodAndDuration = parsePeriod(xpp, baseUrls.isEmpty() ? documentUrls : baseUrls,
                            periodEndMs, C.TIME_UNSET, availabilityStartTime, timeShiftBufferDepthMs, dvbProfileDeclared);
                    Period period = periodAndDuration.first;
                    if (period.startMs == C.TIME_UNSET) {
                        if (!dynamic) throw ParserException.createForMalformedManifest("Period " + periods.size() + " has no start", null);
                        unplaced = true;
                        break;
                    }
                    periods.add(period);
                    long periodDurationMs = periodAndDuration.second;
                    periodEndMs = periodDurationMs == C.TIME_UNSET ? C.TIME_UNSET : period.startMs + periodDurationMs;
                    break;
                default:
                    skipElement(xpp);
            }
        }
        if (durationMs == C.TIME_UNSET) durationMs = periodEndMs;
        if (durationMs == C.TIME_UNSET && !dynamic) throw ParserException.createForMalformedManifest("A static MPD without a duration", null);
        if (periods.isEmpty()) throw ParserException.createForMalformedManifest("An MPD without a period", null);
        return buildMediaPresentationDescription(availabilityStartTime, durationMs, minBufferTimeMs, dynamic, minUpdateTimeMs,
                timeShiftBufferDepthMs, suggestedPresentationDelayMs, publishTimeMs, programInformation, utcTiming,
                serviceDescription, location, periods);
    }

    protected DashManifest buildMediaPresentationDescription(long availabilityStartTime, long durationMs, long minBufferTimeMs,
                                                             boolean dynamic, long minUpdateTimeMs, long timeShiftBufferDepthMs,
                                                             long suggestedPresentationDelayMs, long publishTimeMs,
                                                             @Nullable ProgramInformation programInformation,
                                                             @Nullable UtcTimingElement utcTiming,
                                                             @Nullable ServiceDescriptionElement serviceDescription,
                                                             @Nullable Uri location, List<Period> periods) {
        return new DashManifest(availabilityStartTime, durationMs, minBufferTimeMs, dynamic, minUpdateTimeMs,
                timeShiftBufferDepthMs, suggestedPresentationDelayMs, publishTimeMs, programInformation, utcTiming,
                serviceDescription, location, periods);
    }

    protected ServiceDescriptionElement parseServiceDescription(XmlPullParser xpp) throws XmlPullParserException, IOException {
        long targetOffsetMs = C.TIME_UNSET;
        long minOffsetMs = C.TIME_UNSET;
        long maxOffsetMs = C.TIME_UNSET;
        float minPlaybackSpeed = C.RATE_UNSET;
        float maxPlaybackSpeed = C.RATE_UNSET;
        do {
            xpp.next();
            if (isStartTag(xpp, "Latency")) {
                targetOffsetMs = parseLong(xpp, "target", C.TIME_UNSET);
                minOffsetMs = parseLong(xpp, "min", C.TIME_UNSET);
                maxOffsetMs = parseLong(xpp, "max", C.TIME_UNSET);
            } else if (isStartTag(xpp, "PlaybackRate")) {
                minPlaybackSpeed = parseFloat(xpp, "min", C.RATE_UNSET);
                maxPlaybackSpeed = parseFloat(xpp, "max", C.RATE_UNSET);
            }
        } while (!isEndTag(xpp, "ServiceDescription"));
        return new ServiceDescriptionElement(targetOffsetMs, minOffsetMs, maxOffsetMs, minPlaybackSpeed, maxPlaybackSpeed);
    }

    protected Pair<Period, Long> parsePeriod(XmlPullParser xpp, List<BaseUrl> parentBaseUrls, long defaultStartMs,
                                             long baseUrlAvailabilityTimeOffsetUs, long availabilityStartTimeMs,
                                             long timeShiftBufferDepthMs, boolean dvbProfileDeclared)
            throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        long startMs = parseDuration(xpp, "start", defaultStartMs);
        long periodStartUnixTimeMs = availabilityStartTimeMs != C.TIME_UNSET && startMs != C.TIME_UNSET
                ? availabilityStartTimeMs + startMs : C.TIME_UNSET;
        long durationMs = parseDuration(xpp, "duration", C.TIME_UNSET);
        SegmentBase segmentBase = null;
        Descriptor assetIdentifier = null;
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        List<EventStream> eventStreams = new ArrayList<>();
        ArrayList<BaseUrl> baseUrls = new ArrayList<>();
        do {
            xpp.next();
            if (isStartTag(xpp, "BaseURL")) {
                baseUrls.addAll(parseBaseUrl(xpp, parentBaseUrls, dvbProfileDeclared));
            } else if (isStartTag(xpp, "AdaptationSet")) {
                adaptationSets.add(parseAdaptationSet(xpp, !baseUrls.isEmpty() ? baseUrls : parentBaseUrls, segmentBase,
                        durationMs, baseUrlAvailabilityTimeOffsetUs, periodStartUnixTimeMs, timeShiftBufferDepthMs,
                        dvbProfileDeclared));
            } else if (isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, null);
            } else if (isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, null, durationMs);
            } else if (isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, null, durationMs);
            } else if (isStartTag(xpp, "AssetIdentifier")) {
                assetIdentifier = parseDescriptor(xpp, "AssetIdentifier");
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skipElement(xpp);
            }
        } while (!isEndTag(xpp, "Period"));
        return Pair.create(buildPeriod(id, startMs, adaptationSets, eventStreams, assetIdentifier), durationMs);
    }

    protected Period buildPeriod(@Nullable String id, long startMs, List<AdaptationSet> adaptationSets,
                                 List<EventStream> eventStreams, @Nullable Descriptor assetIdentifier) {
        return new Period(id, startMs, adaptationSets, eventStreams, assetIdentifier);
    }

    protected AdaptationSet parseAdaptationSet(XmlPullParser xpp, List<BaseUrl> parentBaseUrls, @Nullable SegmentBase segmentBase,
                                               long periodDurationMs, long baseUrlAvailabilityTimeOffsetUs,
                                               long periodStartUnixTimeMs, long timeShiftBufferDepthMs,
                                               boolean dvbProfileDeclared) throws XmlPullParserException, IOException {
        long id = parseLong(xpp, "id", AdaptationSet.ID_UNSET);
        int contentType = parseContentType(xpp);
        String mimeType = xpp.getAttributeValue(null, "mimeType");
        String codecs = xpp.getAttributeValue(null, "codecs");
        int width = parseInt(xpp, "width", Format.NO_VALUE);
        int height = parseInt(xpp, "height", Format.NO_VALUE);
        float frameRate = parseFrameRate(xpp, Format.NO_VALUE);
        int audioChannels = Format.NO_VALUE;
        int audioSamplingRate = parseInt(xpp, "audioSamplingRate", Format.NO_VALUE);
        String language = xpp.getAttributeValue(null, "lang");
        String label = xpp.getAttributeValue(null, "label");
        String drmSchemeType = null;
        ArrayList<SchemeData> drmSchemeDatas = new ArrayList<>();
        ArrayList<Descriptor> inbandEventStreams = new ArrayList<>();
        ArrayList<Descriptor> accessibilityDescriptors = new ArrayList<>();
        ArrayList<Descriptor> roleDescriptors = new ArrayList<>();
        ArrayList<Descriptor> essentialProperties = new ArrayList<>();
        ArrayList<Descriptor> supplementalProperties = new ArrayList<>();
        List<RepresentationInfo> representationInfos = new ArrayList<>();
        List<Label> labels = new ArrayList<>();
        ArrayList<BaseUrl> baseUrls = new ArrayList<>();
        do {
            xpp.next();
            if (isStartTag(xpp, "BaseURL")) {
                baseUrls.addAll(parseBaseUrl(xpp, parentBaseUrls, dvbProfileDeclared));
            } else if (isStartTag(xpp, "ContentProtection")) {
                Pair<String, SchemeData> contentProtection = parseContentProtection(xpp);
                if (contentProtection.first != null) drmSchemeType = contentProtection.first;
                if (contentProtection.second != null) drmSchemeDatas.add(contentProtection.second);
            } else if (isStartTag(xpp, "ContentComponent")) {
                if (language == null) language = xpp.getAttributeValue(null, "lang");
                if (contentType == C.TRACK_TYPE_UNKNOWN) contentType = parseContentType(xpp);
                skipElement(xpp);
            } else if (isStartTag(xpp, "Role")) {
                roleDescriptors.add(parseDescriptor(xpp, "Role"));
            } else if (isStartTag(xpp, "AudioChannelConfiguration")) {
                audioChannels = parseAudioChannelConfiguration(xpp);
            } else if (isStartTag(xpp, "Accessibility")) {
                accessibilityDescriptors.add(parseDescriptor(xpp, "Accessibility"));
            } else if (isStartTag(xpp, "EssentialProperty")) {
                essentialProperties.add(parseDescriptor(xpp, "EssentialProperty"));
            } else if (isStartTag(xpp, "SupplementalProperty")) {
                supplementalProperties.add(parseDescriptor(xpp, "SupplementalProperty"));
            } else if (isStartTag(xpp, "Representation")) {
                RepresentationInfo info = parseRepresentation(xpp, !baseUrls.isEmpty() ? baseUrls : parentBaseUrls, mimeType,
                        codecs, width, height, frameRate, audioChannels, audioSamplingRate, language, roleDescriptors,
                        accessibilityDescriptors, essentialProperties, supplementalProperties, segmentBase,
                        periodStartUnixTimeMs, periodDurationMs, baseUrlAvailabilityTimeOffsetUs, timeShiftBufferDepthMs,
                        dvbProfileDeclared);
                if (contentType == C.TRACK_TYPE_UNKNOWN) contentType = MimeTypes.getTrackType(info.format.sampleMimeType);
                representationInfos.add(info);
            } else if (isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, (SegmentBase.SingleSegmentBase) asKind(segmentBase, SegmentBase.SingleSegmentBase.class));
            } else if (isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, (SegmentBase.SegmentList) asKind(segmentBase, SegmentBase.SegmentList.class), periodDurationMs);
            } else if (isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, (SegmentBase.SegmentTemplate) asKind(segmentBase, SegmentBase.SegmentTemplate.class), periodDurationMs);
            } else if (isStartTag(xpp, "InbandEventStream")) {
                inbandEventStreams.add(parseDescriptor(xpp, "InbandEventStream"));
            } else if (isStartTag(xpp, "Label")) {
                String lang = xpp.getAttributeValue(null, "lang");
                labels.add(new Label(lang, xpp.nextText()));
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skipElement(xpp);
            }
        } while (!isEndTag(xpp, "AdaptationSet"));
        List<Representation> representations = new ArrayList<>(representationInfos.size());
        for (RepresentationInfo info : representationInfos) {
            representations.add(buildRepresentation(info, label, labels, drmSchemeType, drmSchemeDatas, inbandEventStreams));
        }
        return buildAdaptationSet(id, contentType, representations, accessibilityDescriptors, essentialProperties,
                supplementalProperties);
    }

    protected AdaptationSet buildAdaptationSet(long id, int contentType, List<Representation> representations,
                                               List<Descriptor> accessibilityDescriptors, List<Descriptor> essentialProperties,
                                               List<Descriptor> supplementalProperties) {
        return new AdaptationSet(id, contentType, representations, accessibilityDescriptors, essentialProperties,
                supplementalProperties);
    }

    protected int parseContentType(XmlPullParser xpp) {
        String contentType = xpp.getAttributeValue(null, "contentType");
        if (contentType == null || contentType.isEmpty()) return C.TRACK_TYPE_UNKNOWN;
        switch (contentType) {
            case "audio": return C.TRACK_TYPE_AUDIO;
            case "video": return C.TRACK_TYPE_VIDEO;
            case "text": return C.TRACK_TYPE_TEXT;
            case "image": return C.TRACK_TYPE_IMAGE;
            default: return C.TRACK_TYPE_UNKNOWN;
        }
    }

    /** Returns (scheme type, scheme data) of a ContentProtection element; either may be null. */
    protected Pair<String, SchemeData> parseContentProtection(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String schemeType = null;
        String licenseServerUrl = null;
        byte[] data = null;
        UUID uuid = null;
        String schemeIdUri = xpp.getAttributeValue(null, "schemeIdUri");
        if (schemeIdUri != null) {
            switch (Util.toLowerInvariant(schemeIdUri)) {
                case "urn:mpeg:dash:mp4protection:2011":
                    schemeType = xpp.getAttributeValue(null, "value");
                    break;
                case "urn:uuid:9a04f079-9840-4286-ab92-e65be0885f95":
                    uuid = C.PLAYREADY_UUID;
                    break;
                case "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed":
                    uuid = C.WIDEVINE_UUID;
                    break;
                case "urn:uuid:e2719d58-a985-b3c9-781a-b030af78d30e":
                    uuid = C.CLEARKEY_UUID;
                    break;
                default:
                    break;
            }
        }
        do {
            xpp.next();
            if (isStartTag(xpp, "clearkey:Laurl") || isStartTag(xpp, "dashif:Laurl") || isStartTag(xpp, "dashif:laurl")) {
                licenseServerUrl = xpp.nextText();
            } else if (isStartTag(xpp, "cenc:pssh") && xpp.next() == XmlPullParser.TEXT) {
                data = Base64.decode(xpp.getText().trim(), Base64.DEFAULT);
            } else if (xpp.getEventType() == XmlPullParser.START_TAG && !isEndTag(xpp, "ContentProtection")) {
                skipElement(xpp);
            }
        } while (!isEndTag(xpp, "ContentProtection"));
        SchemeData schemeData = uuid != null ? new SchemeData(uuid, licenseServerUrl, MimeTypes.VIDEO_MP4, data) : null;
        return Pair.create(schemeType, schemeData);
    }

    protected RepresentationInfo parseRepresentation(XmlPullParser xpp, List<BaseUrl> parentBaseUrls,
                                                     @Nullable String adaptationSetMimeType, @Nullable String adaptationSetCodecs,
                                                     int adaptationSetWidth, int adaptationSetHeight,
                                                     float adaptationSetFrameRate, int adaptationSetAudioChannels,
                                                     int adaptationSetAudioSamplingRate, @Nullable String language,
                                                     List<Descriptor> adaptationSetRoleDescriptors,
                                                     List<Descriptor> adaptationSetAccessibilityDescriptors,
                                                     List<Descriptor> adaptationSetEssentialProperties,
                                                     List<Descriptor> adaptationSetSupplementalProperties,
                                                     @Nullable SegmentBase segmentBase, long periodStartUnixTimeMs,
                                                     long periodDurationMs, long baseUrlAvailabilityTimeOffsetUs,
                                                     long timeShiftBufferDepthMs, boolean dvbProfileDeclared)
            throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        int bandwidth = parseInt(xpp, "bandwidth", Format.NO_VALUE);
        String mimeType = parseString(xpp, "mimeType", adaptationSetMimeType);
        String codecs = parseString(xpp, "codecs", adaptationSetCodecs);
        int width = parseInt(xpp, "width", adaptationSetWidth);
        int height = parseInt(xpp, "height", adaptationSetHeight);
        float frameRate = parseFrameRate(xpp, adaptationSetFrameRate);
        int audioChannels = adaptationSetAudioChannels;
        int audioSamplingRate = parseInt(xpp, "audioSamplingRate", adaptationSetAudioSamplingRate);
        String drmSchemeType = null;
        ArrayList<SchemeData> drmSchemeDatas = new ArrayList<>();
        ArrayList<Descriptor> inbandEventStreams = new ArrayList<>();
        ArrayList<Descriptor> essentialProperties = new ArrayList<>(adaptationSetEssentialProperties);
        ArrayList<Descriptor> supplementalProperties = new ArrayList<>(adaptationSetSupplementalProperties);
        ArrayList<BaseUrl> baseUrls = new ArrayList<>();
        do {
            xpp.next();
            if (isStartTag(xpp, "BaseURL")) {
                baseUrls.addAll(parseBaseUrl(xpp, parentBaseUrls, dvbProfileDeclared));
            } else if (isStartTag(xpp, "AudioChannelConfiguration")) {
                audioChannels = parseAudioChannelConfiguration(xpp);
            } else if (isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, (SegmentBase.SingleSegmentBase) asKind(segmentBase, SegmentBase.SingleSegmentBase.class));
            } else if (isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, (SegmentBase.SegmentList) asKind(segmentBase, SegmentBase.SegmentList.class), periodDurationMs);
            } else if (isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, (SegmentBase.SegmentTemplate) asKind(segmentBase, SegmentBase.SegmentTemplate.class), periodDurationMs);
            } else if (isStartTag(xpp, "ContentProtection")) {
                Pair<String, SchemeData> contentProtection = parseContentProtection(xpp);
                if (contentProtection.first != null) drmSchemeType = contentProtection.first;
                if (contentProtection.second != null) drmSchemeDatas.add(contentProtection.second);
            } else if (isStartTag(xpp, "InbandEventStream")) {
                inbandEventStreams.add(parseDescriptor(xpp, "InbandEventStream"));
            } else if (isStartTag(xpp, "EssentialProperty")) {
                essentialProperties.add(parseDescriptor(xpp, "EssentialProperty"));
            } else if (isStartTag(xpp, "SupplementalProperty")) {
                supplementalProperties.add(parseDescriptor(xpp, "SupplementalProperty"));
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skipElement(xpp);
            }
        } while (!isEndTag(xpp, "Representation"));
        Format format = buildFormat(id, mimeType, width, height, frameRate, audioChannels, audioSamplingRate, bandwidth,
                language, adaptationSetRoleDescriptors, adaptationSetAccessibilityDescriptors, codecs, essentialProperties,
                supplementalProperties);
        segmentBase = segmentBase != null ? segmentBase : new SegmentBase.SingleSegmentBase();
        return new RepresentationInfo(format, !baseUrls.isEmpty() ? baseUrls : parentBaseUrls, segmentBase, drmSchemeType,
                drmSchemeDatas, inbandEventStreams, essentialProperties, supplementalProperties,
                Representation.REVISION_ID_DEFAULT);
    }

    protected Format buildFormat(@Nullable String id, @Nullable String containerMimeType, int width, int height, float frameRate,
                                 int audioChannels, int audioSamplingRate, int bitrate, @Nullable String language,
                                 List<Descriptor> roleDescriptors, List<Descriptor> accessibilityDescriptors,
                                 @Nullable String codecs, List<Descriptor> essentialProperties,
                                 List<Descriptor> supplementalProperties) {
        String sampleMimeType = getSampleMimeType(containerMimeType, codecs);
        // The audio and video roles of the DASH role scheme become the format's role flags (text roles are
        // left out: the app reads no text track).
        int roleFlags = 0;
        for (Descriptor role : roleDescriptors) {
            if (!"urn:mpeg:dash:role:2011".equalsIgnoreCase(role.schemeIdUri)) continue;
            int known = java.util.Arrays.asList(DASH_ROLES).indexOf(role.value);
            if (known >= 0) roleFlags |= DASH_ROLE_FLAGS[known];
        }
        Format.Builder formatBuilder = new Format.Builder().setId(id).setContainerMimeType(containerMimeType)
                .setSampleMimeType(sampleMimeType).setCodecs(codecs).setPeakBitrate(bitrate).setRoleFlags(roleFlags).setLanguage(language);
        if (MimeTypes.isVideo(sampleMimeType)) {
            formatBuilder.setWidth(width).setHeight(height).setFrameRate(frameRate);
        } else if (MimeTypes.isAudio(sampleMimeType)) {
            formatBuilder.setChannelCount(audioChannels).setSampleRate(audioSamplingRate);
        }
        return formatBuilder.build();
    }

    protected Representation buildRepresentation(RepresentationInfo representationInfo, @Nullable String label, List<Label> labels,
                                                 @Nullable String extraDrmSchemeType, ArrayList<SchemeData> extraDrmSchemeDatas,
                                                 ArrayList<Descriptor> extraInbandEventStreams) {
        Format.Builder formatBuilder = representationInfo.format.buildUpon();
        if (label != null && labels.isEmpty()) {
            formatBuilder.setLabel(label);
        } else {
            formatBuilder.setLabels(labels);
            if (label != null) formatBuilder.setLabel(label);
        }
        String drmSchemeType = representationInfo.drmSchemeType != null ? representationInfo.drmSchemeType : extraDrmSchemeType;
        ArrayList<SchemeData> drmSchemeDatas = new ArrayList<>(representationInfo.drmSchemeDatas);
        drmSchemeDatas.addAll(extraDrmSchemeDatas);
        if (!drmSchemeDatas.isEmpty()) formatBuilder.setDrmInitData(new DrmInitData(drmSchemeType, drmSchemeDatas));
        ArrayList<Descriptor> inbandEventStreams = new ArrayList<>(representationInfo.inbandEventStreams);
        inbandEventStreams.addAll(extraInbandEventStreams);
        return Representation.newInstance(representationInfo.revisionId, formatBuilder.build(), representationInfo.baseUrls,
                representationInfo.segmentBase, inbandEventStreams, representationInfo.essentialProperties,
                representationInfo.supplementalProperties, null);
    }

    // Segment bases.

    protected SegmentBase.SingleSegmentBase parseSegmentBase(XmlPullParser xpp, @Nullable SegmentBase.SingleSegmentBase parent)
            throws XmlPullParserException, IOException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset", parent != null ? parent.presentationTimeOffset : 0);
        long indexStart = parent != null ? parent.indexStart : 0;
        long indexLength = parent != null ? parent.indexLength : 0;
        String indexRangeText = xpp.getAttributeValue(null, "indexRange");
        if (indexRangeText != null) {
            String[] indexRange = indexRangeText.split("-");
            indexStart = Long.parseLong(indexRange[0]);
            indexLength = Long.parseLong(indexRange[1]) - indexStart + 1;
        }
        RangedUri initialization = parent != null ? parent.initialization : null;
        do {
            xpp.next();
            if (isStartTag(xpp, "Initialization")) {
                initialization = parseInitialization(xpp);
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skipElement(xpp);
            }
        } while (!isEndTag(xpp, "SegmentBase"));
        return new SegmentBase.SingleSegmentBase(initialization, timescale, presentationTimeOffset, indexStart, indexLength);
    }

    protected SegmentBase.SegmentList parseSegmentList(XmlPullParser xpp, @Nullable SegmentBase.SegmentList parent,
                                                       long periodDurationMs) throws XmlPullParserException, IOException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset", parent != null ? parent.presentationTimeOffset : 0);
        long duration = parseLong(xpp, "duration", parent != null ? parent.duration : C.TIME_UNSET);
        long startNumber = parseLong(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        RangedUri initialization = null;
        List<SegmentBase.SegmentTimelineElement> timeline = null;
        List<RangedUri> segments = null;
        do {
            xpp.next();
            if (isStartTag(xpp, "Initialization")) {
                initialization = parseInitialization(xpp);
            } else if (isStartTag(xpp, "SegmentTimeline")) {
                timeline = parseSegmentTimeline(xpp, timescale, periodDurationMs);
            } else if (isStartTag(xpp, "SegmentURL")) {
                if (segments == null) segments = new ArrayList<>();
                segments.add(parseRangedUrl(xpp, "media", "mediaRange"));
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skipElement(xpp);
            }
        } while (!isEndTag(xpp, "SegmentList"));
        if (parent != null) {
            initialization = initialization != null ? initialization : parent.initialization;
            timeline = timeline != null ? timeline : parent.segmentTimeline;
            segments = segments != null ? segments : parent.mediaSegments;
        }
        return new SegmentBase.SegmentList(initialization, timescale, presentationTimeOffset, startNumber, duration, timeline,
                C.TIME_UNSET, segments, C.TIME_UNSET, C.TIME_UNSET);
    }

    protected SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp, @Nullable SegmentBase.SegmentTemplate parent,
                                                               long periodDurationMs) throws XmlPullParserException, IOException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset", parent != null ? parent.presentationTimeOffset : 0);
        long duration = parseLong(xpp, "duration", parent != null ? parent.duration : C.TIME_UNSET);
        long startNumber = parseLong(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        long endNumber = parseLong(xpp, "endNumber", parent != null ? parent.endNumber : C.INDEX_UNSET);
        String mediaText = xpp.getAttributeValue(null, "media");
        String initializationText = xpp.getAttributeValue(null, "initialization");
        UrlTemplate mediaTemplate = mediaText != null ? UrlTemplate.compile(mediaText) : parent != null ? parent.mediaTemplate : null;
        UrlTemplate initializationTemplate = initializationText != null ? UrlTemplate.compile(initializationText)
                : parent != null ? parent.initializationTemplate : null;
        RangedUri initialization = null;
        List<SegmentBase.SegmentTimelineElement> timeline = null;
        do {
            xpp.next();
            if (isStartTag(xpp, "Initialization")) {
                initialization = parseInitialization(xpp);
            } else if (isStartTag(xpp, "SegmentTimeline")) {
                timeline = parseSegmentTimeline(xpp, timescale, periodDurationMs);
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skipElement(xpp);
            }
        } while (!isEndTag(xpp, "SegmentTemplate"));
        if (parent != null) {
            initialization = initialization != null ? initialization : parent.initialization;
            timeline = timeline != null ? timeline : parent.segmentTimeline;
        }
        return new SegmentBase.SegmentTemplate(initialization, timescale, presentationTimeOffset, startNumber, endNumber, duration,
                timeline, C.TIME_UNSET, initializationTemplate, mediaTemplate, C.TIME_UNSET, C.TIME_UNSET);
    }

    /**
     * A SegmentTimeline as its list of segments. Each S element gives a start time (@t; without it the segment
     * follows the one before), a duration (@d) and how many more segments of that duration follow (@r). A negative
     * @r fills the time up to the next S element's @t, or for the last one up to the end of the period.
     */
    protected List<SegmentBase.SegmentTimelineElement> parseSegmentTimeline(XmlPullParser xpp, long timescale, long periodDurationMs)
            throws XmlPullParserException, IOException {
        List<long[]> written = new ArrayList<>(); // {@t or TIME_UNSET, @d, @r} of each S element
        do {
            xpp.next();
            if (isStartTag(xpp, "S")) {
                written.add(new long[] {parseLong(xpp, "t", C.TIME_UNSET), parseLong(xpp, "d", C.TIME_UNSET), parseLong(xpp, "r", 0)});
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skipElement(xpp);
            }
        } while (!isEndTag(xpp, "SegmentTimeline"));
        long periodEnd = periodDurationMs == C.TIME_UNSET ? C.TIME_UNSET : Util.scaleLargeTimestamp(periodDurationMs, timescale, 1000);
        List<SegmentBase.SegmentTimelineElement> segments = new ArrayList<>();
        long time = 0;
        for (int i = 0; i < written.size(); i++) {
            long[] element = written.get(i);
            if (element[0] != C.TIME_UNSET) time = element[0];
            long duration = element[1];
            long count = element[2] + 1;
            if (element[2] < 0) {
                long fillUntil = i + 1 < written.size() ? written.get(i + 1)[0] : periodEnd;
                // Whole segments up to the fill point, the last one may run past it; one when it is unknown.
                count = fillUntil == C.TIME_UNSET || duration <= 0 ? 1 : (fillUntil - time + duration - 1) / duration;
            }
            for (long n = 0; n < count; n++) {
                segments.add(buildSegmentTimelineElement(time, duration));
                time += duration;
            }
        }
        return segments;
    }

    protected SegmentBase.SegmentTimelineElement buildSegmentTimelineElement(long startTime, long duration) {
        return new SegmentBase.SegmentTimelineElement(startTime, duration);
    }

    protected RangedUri parseInitialization(XmlPullParser xpp) {
        return parseRangedUrl(xpp, "sourceURL", "range");
    }

    protected RangedUri parseRangedUrl(XmlPullParser xpp, String urlAttribute, String rangeAttribute) {
        String urlText = xpp.getAttributeValue(null, urlAttribute);
        long rangeStart = 0;
        long rangeLength = C.LENGTH_UNSET;
        String rangeText = xpp.getAttributeValue(null, rangeAttribute);
        if (rangeText != null) {
            String[] rangeTextArray = rangeText.split("-");
            rangeStart = Long.parseLong(rangeTextArray[0]);
            if (rangeTextArray.length == 2) rangeLength = Long.parseLong(rangeTextArray[1]) - rangeStart + 1;
        }
        return new RangedUri(urlText, rangeStart, rangeLength);
    }

    // Small elements.

    /** A BaseURL element: its URL as written when absolute, else resolved against each parent's URL. */
    protected List<BaseUrl> parseBaseUrl(XmlPullParser xpp, List<BaseUrl> parentBaseUrls, boolean dvbProfileDeclared)
            throws XmlPullParserException, IOException {
        String written = xpp.nextText().trim();
        List<BaseUrl> baseUrls = new ArrayList<>();
        if (UriUtil.isAbsolute(written)) {
            baseUrls.add(baseUrl(written));
        } else {
            for (BaseUrl parent : parentBaseUrls) baseUrls.add(baseUrl(UriUtil.resolve(parent.url, written)));
        }
        return baseUrls;
    }

    // The app reads a base URL's url only; it serves as its own location, with no priority or weight of its own.
    private static BaseUrl baseUrl(String url) {
        return new BaseUrl(url, url, BaseUrl.PRIORITY_UNSET, BaseUrl.DEFAULT_WEIGHT);
    }

    protected ProgramInformation parseProgramInformation(XmlPullParser xpp) throws IOException, XmlPullParserException {
        String title = null;
        String source = null;
        String copyright = null;
        String moreInformationURL = xpp.getAttributeValue(null, "moreInformationURL");
        String lang = xpp.getAttributeValue(null, "lang");
        do {
            xpp.next();
            if (isStartTag(xpp, "Title")) {
                title = xpp.nextText();
            } else if (isStartTag(xpp, "Source")) {
                source = xpp.nextText();
            } else if (isStartTag(xpp, "Copyright")) {
                copyright = xpp.nextText();
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skipElement(xpp);
            }
        } while (!isEndTag(xpp, "ProgramInformation"));
        return new ProgramInformation(title, source, copyright, moreInformationURL, lang);
    }

    protected Descriptor parseDescriptor(XmlPullParser xpp, String tag) throws XmlPullParserException, IOException {
        String schemeIdUri = parseString(xpp, "schemeIdUri", "");
        String value = parseString(xpp, "value", null);
        String id = parseString(xpp, "id", null);
        do {
            xpp.next();
        } while (!isEndTag(xpp, tag));
        return new Descriptor(schemeIdUri, value, id);
    }

    protected int parseAudioChannelConfiguration(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String schemeIdUri = parseString(xpp, "schemeIdUri", null);
        int audioChannels = Format.NO_VALUE;
        if ("urn:mpeg:dash:23003:3:audio_channel_configuration:2011".equals(schemeIdUri)) {
            audioChannels = parseInt(xpp, "value", Format.NO_VALUE);
        } else if ("urn:mpeg:mpegB:cicp:ChannelConfiguration".equals(schemeIdUri)) {
            int[] cicp = {Format.NO_VALUE, 1, 2, 3, 4, 5, 6, 8, 2, 3, 4, 7, 8, 24, 8, 12, 10, 12, 14, 12, 14};
            int value = parseInt(xpp, "value", Format.NO_VALUE);
            audioChannels = value >= 0 && value < cicp.length ? cicp[value] : Format.NO_VALUE;
        }
        do {
            xpp.next();
        } while (!isEndTag(xpp, "AudioChannelConfiguration"));
        return audioChannels;
    }

    /**
     * The sample MIME type of a representation: for an audio or video container, that of its first listed codec of
     * the same kind (else of any codec, else the container's); for a text container, the container's; for an MP4
     * container of no stated kind, that of its first known codec.
     */
    @Nullable
    protected static String getSampleMimeType(@Nullable String containerMimeType, @Nullable String codecs) {
        if (MimeTypes.isText(containerMimeType)) return containerMimeType;
        String kind = MimeTypes.isAudio(containerMimeType) ? "audio/" : MimeTypes.isVideo(containerMimeType) ? "video/" : null;
        if (kind == null && !MimeTypes.APPLICATION_MP4.equals(containerMimeType)) return null;
        String anyKind = null;
        for (String codec : codecs != null ? codecs.split(",") : new String[0]) {
            String mimeType = MimeTypes.getMediaMimeType(codec.trim());
            if (mimeType == null) continue;
            if (kind == null || mimeType.startsWith(kind)) return mimeType;
            if (anyKind == null) anyKind = mimeType;
        }
        return anyKind != null || kind == null ? anyKind : containerMimeType;
    }

    // XML helpers.

    @Nullable
    private static Object asKind(@Nullable SegmentBase segmentBase, Class<?> kind) {
        return kind.isInstance(segmentBase) ? segmentBase : null;
    }

    protected static boolean isDvbProfileDeclared(@Nullable String profiles) {
        if (profiles == null) return false;
        for (String profile : profiles.split(",")) {
            if (profile.trim().equals("urn:dvb:dash:profile:dvb-dash:2014")) return true;
        }
        return false;
    }

    private static boolean isStartTag(XmlPullParser xpp, String name) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.START_TAG && name.equals(xpp.getName());
    }

    private static boolean isEndTag(XmlPullParser xpp, String name) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.END_TAG && name.equals(xpp.getName());
    }

    private static void skipElement(XmlPullParser xpp) throws IOException, XmlPullParserException {
        if (xpp.getEventType() != XmlPullParser.START_TAG) return;
        int depth = 1;
        while (depth != 0) {
            xpp.next();
            if (xpp.getEventType() == XmlPullParser.START_TAG) depth++;
            else if (xpp.getEventType() == XmlPullParser.END_TAG) depth--;
        }
    }

    protected static float parseFrameRate(XmlPullParser xpp, float defaultValue) {
        String frameRateAttribute = xpp.getAttributeValue(null, "frameRate");
        if (frameRateAttribute == null) return defaultValue;
        String[] parts = frameRateAttribute.split("/");
        try {
            float numerator = Float.parseFloat(parts[0]);
            return parts.length == 2 ? numerator / Float.parseFloat(parts[1]) : numerator;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected static long parseDuration(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Util.parseXsDuration(value);
    }

    protected static long parseDateTime(XmlPullParser xpp, String name, long defaultValue) throws ParserException {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Util.parseXsDateTime(value);
    }

    protected static int parseInt(XmlPullParser xpp, String name, int defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    protected static long parseLong(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    protected static float parseFloat(XmlPullParser xpp, String name, float defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    protected static String parseString(XmlPullParser xpp, String name, @Nullable String defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }
}
