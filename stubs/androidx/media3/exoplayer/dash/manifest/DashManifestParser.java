// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.DashManifestParser: an MPD parser over
// XmlPullParser with the steps that the app overrides (parse, parseMediaPresentationDescription, parsePeriod,
// parseBaseUrl, buildRepresentation, buildSegmentTimelineElement). It reads the MPD, Period, AdaptationSet and
// Representation attributes that the player uses, BaseURL, Location, ServiceDescription's target latency,
// AssetIdentifier, Role, AudioChannelConfiguration and SegmentBase/SegmentList/SegmentTemplate
// with SegmentTimeline, each level taking over what the level above says.
package androidx.media3.exoplayer.dash.manifest;

import android.net.Uri;
import android.util.Pair;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.DrmInitData.SchemeData;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.UriUtil;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.ParsingLoadable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {
    /**
     * What a Representation element says, before the Representation is built (the app's parser hands on a copy
     * with another format). This parser leaves the DRM, event stream and property lists empty.
     */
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
        boolean dvbProfileDeclared = declaresDvbProfile(xpp.getAttributeValue(null, "profiles"));
        boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
        long availabilityStartTime = dateTimeMsOf(xpp, "availabilityStartTime", C.TIME_UNSET);
        long durationMs = parseDuration(xpp, "mediaPresentationDuration", C.TIME_UNSET);
        long minBufferTimeMs = parseDuration(xpp, "minBufferTime", C.TIME_UNSET);
        // These three apply to dynamic MPDs only.
        long minUpdateTimeMs = dynamic ? parseDuration(xpp, "minimumUpdatePeriod", C.TIME_UNSET) : C.TIME_UNSET;
        long timeShiftBufferDepthMs = dynamic ? parseDuration(xpp, "timeShiftBufferDepth", C.TIME_UNSET) : C.TIME_UNSET;
        long suggestedPresentationDelayMs = dynamic ? parseDuration(xpp, "suggestedPresentationDelay", C.TIME_UNSET) : C.TIME_UNSET;
        long publishTimeMs = dateTimeMsOf(xpp, "publishTime", C.TIME_UNSET);
        Uri location = null;
        ServiceDescriptionElement serviceDescription = null;
        List<BaseUrl> documentUrls = Collections.singletonList(new BaseUrl(documentBaseUri.toString()));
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
        // ProgramInformation and UTCTiming are not read: the app hands them on only (and refuses UTCTiming).
        return new DashManifest(availabilityStartTime, durationMs, minBufferTimeMs, dynamic, minUpdateTimeMs,
                timeShiftBufferDepthMs, suggestedPresentationDelayMs, publishTimeMs, null, null,
                serviceDescription, location, periods);
    }

    /** A ServiceDescription element: the target live offset (ms) that its Latency element gives, which is all that is read. */
    private static ServiceDescriptionElement parseServiceDescription(XmlPullParser xpp) throws XmlPullParserException, IOException {
        long targetOffsetMs = C.TIME_UNSET;
        for (xpp.next(); !isEndTag(xpp, "ServiceDescription"); xpp.next()) {
            // Media3's parser also reads the Latency element's min and max and the PlaybackRate
            // element; here they are skipped.
            if (isStartTag(xpp, "Latency")) targetOffsetMs = parseLong(xpp, "target", C.TIME_UNSET);
            skipElement(xpp);
        }
        return new ServiceDescriptionElement(targetOffsetMs);
    }

    /**
     * A Period element: its @start and @duration, its BaseURLs and segment element (which the adaptation sets below
     * take over), its AssetIdentifier and its adaptation sets. Returns the period with its duration.
     */
    protected Pair<Period, Long> parsePeriod(XmlPullParser xpp, List<BaseUrl> parentBaseUrls, long defaultStartMs,
                                             long baseUrlAvailabilityTimeOffsetUs, long availabilityStartTimeMs,
                                             long timeShiftBufferDepthMs, boolean dvbProfileDeclared)
            throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        long startMs = parseDuration(xpp, "start", defaultStartMs);
        long durationMs = parseDuration(xpp, "duration", C.TIME_UNSET);
        Said period = new Said();
        period.baseUrls = parentBaseUrls;
        List<BaseUrl> ownBaseUrls = null;
        Descriptor assetIdentifier = null;
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        for (xpp.next(); !isEndTag(xpp, "Period"); xpp.next()) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) continue;
            switch (xpp.getName()) {
                case "BaseURL":
                    if (ownBaseUrls == null) ownBaseUrls = new ArrayList<>();
                    ownBaseUrls.addAll(parseBaseUrl(xpp, parentBaseUrls, dvbProfileDeclared));
                    period.baseUrls = ownBaseUrls;
                    break;
                case "SegmentBase":
                case "SegmentList":
                case "SegmentTemplate":
                    period.segments = parseSegments(xpp, period.segments, durationMs);
                    break;
                case "AssetIdentifier":
                    assetIdentifier = parseDescriptor(xpp);
                    break;
                case "AdaptationSet":
                    adaptationSets.add(parseAdaptationSet(xpp, period, durationMs, dvbProfileDeclared));
                    break;
                default:
                    skipElement(xpp);
            }
        }
        // EventStream elements are skipped, so every period gets an empty event stream list, where
        // Media3 parses them.
        return Pair.create(new Period(id, startMs, adaptationSets, Collections.emptyList(), assetIdentifier), durationMs);
    }

    /**
     * What an AdaptationSet or Representation element says for the representations below it: each level starts
     * from a copy of its parent's and puts its own attributes and elements over it.
     */
    private static final class Said {
        List<BaseUrl> baseUrls;
        @Nullable String mimeType;
        @Nullable String codecs;
        int width = Format.NO_VALUE;
        int height = Format.NO_VALUE;
        float frameRate = Format.NO_VALUE;
        int audioSamplingRate = Format.NO_VALUE;
        int audioChannels = Format.NO_VALUE;
        @Nullable String language;
        int roleFlags;
        @Nullable Segments segments;

        Said below(XmlPullParser xpp) {
            Said said = new Said();
            said.baseUrls = baseUrls;
            said.mimeType = attributeOf(xpp, "mimeType", mimeType);
            said.codecs = attributeOf(xpp, "codecs", codecs);
            said.width = parseInt(xpp, "width", width);
            said.height = parseInt(xpp, "height", height);
            said.frameRate = frameRateOf(xpp, frameRate);
            said.audioSamplingRate = parseInt(xpp, "audioSamplingRate", audioSamplingRate);
            said.audioChannels = audioChannels;
            said.language = attributeOf(xpp, "lang", language);
            said.roleFlags = roleFlags;
            said.segments = segments;
            return said;
        }

        /** Reads the child elements that both levels may hold; false for any other. */
        boolean read(DashManifestParser parser, XmlPullParser xpp, List<BaseUrl> parentBaseUrls, List<BaseUrl> ownBaseUrls,
                     long periodDurationMs, boolean dvbProfileDeclared) throws XmlPullParserException, IOException {
            switch (xpp.getName()) {
                case "BaseURL":
                    ownBaseUrls.addAll(parser.parseBaseUrl(xpp, parentBaseUrls, dvbProfileDeclared));
                    baseUrls = ownBaseUrls;
                    return true;
                case "AudioChannelConfiguration":
                    audioChannels = channelsOf(xpp);
                    return true;
                case "SegmentBase":
                case "SegmentList":
                case "SegmentTemplate":
                    segments = parser.parseSegments(xpp, segments, periodDurationMs);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * An AdaptationSet element. Its @contentType gives the track type, else its ContentComponent's, else the sample
     * type of its first representation. Its @label names each of its representations. ContentProtection is not read:
     * the app refuses a manifest that has one and finds the DRM data in the init segments.
     */
    private AdaptationSet parseAdaptationSet(XmlPullParser xpp, Said period, long periodDurationMs, boolean dvbProfileDeclared)
            throws XmlPullParserException, IOException {
        long id = parseLong(xpp, "id", AdaptationSet.ID_UNSET);
        int type = trackTypeOf(xpp.getAttributeValue(null, "contentType"));
        String label = xpp.getAttributeValue(null, "label");
        Said set = period.below(xpp);
        List<BaseUrl> ownBaseUrls = new ArrayList<>();
        List<Representation> representations = new ArrayList<>();
        for (xpp.next(); !isEndTag(xpp, "AdaptationSet"); xpp.next()) {
            if (xpp.getEventType() != XmlPullParser.START_TAG
                    || set.read(this, xpp, period.baseUrls, ownBaseUrls, periodDurationMs, dvbProfileDeclared)) continue;
            switch (xpp.getName()) {
                case "ContentComponent":
                    if (set.language == null) set.language = xpp.getAttributeValue(null, "lang");
                    if (type == C.TRACK_TYPE_UNKNOWN) type = trackTypeOf(xpp.getAttributeValue(null, "contentType"));
                    skipElement(xpp);
                    break;
                case "Role":
                    set.roleFlags |= roleFlagOf(xpp.getAttributeValue(null, "schemeIdUri"), xpp.getAttributeValue(null, "value"));
                    skipElement(xpp);
                    break;
                case "Representation":
                    Representation representation = parseRepresentation(xpp, set, label, periodDurationMs, dvbProfileDeclared);
                    if (type == C.TRACK_TYPE_UNKNOWN) type = MimeTypes.getTrackType(representation.format.sampleMimeType);
                    representations.add(representation);
                    break;
                default:
                    skipElement(xpp);
            }
        }
        return new AdaptationSet(id, type, representations);
    }

    /** A Representation element, with what its adaptation set says beneath its own attributes and elements. */
    private Representation parseRepresentation(XmlPullParser xpp, Said set, @Nullable String label, long periodDurationMs,
                                                boolean dvbProfileDeclared) throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        int bandwidth = parseInt(xpp, "bandwidth", Format.NO_VALUE);
        Said said = set.below(xpp);
        List<BaseUrl> ownBaseUrls = new ArrayList<>();
        for (xpp.next(); !isEndTag(xpp, "Representation"); xpp.next()) {
            if (xpp.getEventType() == XmlPullParser.START_TAG
                    && !said.read(this, xpp, set.baseUrls, ownBaseUrls, periodDurationMs, dvbProfileDeclared)) {
                skipElement(xpp);
            }
        }
        String sampleMimeType = sampleMimeTypeOf(said.mimeType, said.codecs);
        Format.Builder format = new Format.Builder().setId(id).setContainerMimeType(said.mimeType)
                .setSampleMimeType(sampleMimeType).setCodecs(said.codecs).setPeakBitrate(bandwidth)
                .setRoleFlags(said.roleFlags).setLanguage(said.language);
        if (MimeTypes.isVideo(sampleMimeType)) {
            format.setWidth(said.width).setHeight(said.height).setFrameRate(said.frameRate);
        } else if (MimeTypes.isAudio(sampleMimeType)) {
            format.setChannelCount(said.audioChannels).setSampleRate(said.audioSamplingRate);
        }
        // Without a segment element anywhere above, the representation is one file at its base URL.
        Segments segments = said.segments != null ? said.segments : new Segments("SegmentBase", null);
        // No DRM, event stream or property data, and no revision (-1): a manifest is read once.
        RepresentationInfo info = new RepresentationInfo(format.build(), said.baseUrls, segments.build(), null,
                new ArrayList<>(), new ArrayList<>(), Collections.emptyList(), Collections.emptyList(), -1);
        return buildRepresentation(info, label, Collections.emptyList(), null, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * The representation that info describes, named label (its adaptation set's @label) when there is one. This
     * parser reads no ContentProtection, Label, InbandEventStream or property element, so the lists of those that
     * come with info stay empty and are not used.
     */
    protected Representation buildRepresentation(RepresentationInfo info, @Nullable String label, List<String> labels,
                                                 @Nullable String extraDrmSchemeType, ArrayList<SchemeData> extraDrmSchemeDatas,
                                                 ArrayList<Descriptor> extraInbandEventStreams) {
        Format format = label != null ? info.format.buildUpon().setLabel(label).build() : info.format;
        return Representation.of(format, info.baseUrls, info.segmentBase);
    }

    /** The track type that a @contentType names. */
    private static int trackTypeOf(@Nullable String contentType) {
        if ("audio".equals(contentType)) return C.TRACK_TYPE_AUDIO;
        if ("video".equals(contentType)) return C.TRACK_TYPE_VIDEO;
        if ("text".equals(contentType)) return C.TRACK_TYPE_TEXT;
        if ("image".equals(contentType)) return C.TRACK_TYPE_IMAGE;
        return C.TRACK_TYPE_UNKNOWN;
    }

    /**
     * The role flag of a Role element of the DASH role scheme; the audio and video roles only (the app reads no
     * text track).
     */
    private static int roleFlagOf(@Nullable String schemeIdUri, @Nullable String value) {
        if (!"urn:mpeg:dash:role:2011".equalsIgnoreCase(schemeIdUri)) return 0;
        int known = Arrays.asList(DASH_ROLES).indexOf(value);
        return known >= 0 ? DASH_ROLE_FLAGS[known] : 0;
    }

    // Segments.

    /**
     * A SegmentBase, SegmentList or SegmentTemplate element as written. An element of the same name further up
     * (Period, AdaptationSet) gives what this one leaves out; one of another name is replaced whole.
     */
    private static final class Segments {
        final String element;
        long timescale = 1;
        long presentationTimeOffset;
        long duration = C.TIME_UNSET;
        long startNumber = 1;
        @Nullable RangedUri initialization;
        @Nullable RangedUri index;
        @Nullable UrlTemplate initializationTemplate;
        @Nullable UrlTemplate mediaTemplate;
        @Nullable List<SegmentBase.SegmentTimelineElement> timeline;
        List<RangedUri> urls = new ArrayList<>();

        Segments(String element, @Nullable Segments above) {
            this.element = element;
            if (above == null || !above.element.equals(element)) return;
            timescale = above.timescale;
            presentationTimeOffset = above.presentationTimeOffset;
            duration = above.duration;
            startNumber = above.startNumber;
            initialization = above.initialization;
            index = above.index;
            initializationTemplate = above.initializationTemplate;
            mediaTemplate = above.mediaTemplate;
            timeline = above.timeline;
            urls = above.urls;
        }

        SegmentBase build() {
            switch (element) {
                case "SegmentList":
                    return new SegmentBase.SegmentList(initialization, timescale, presentationTimeOffset, startNumber, duration,
                            timeline, urls);
                case "SegmentTemplate":
                    return new SegmentBase.SegmentTemplate(initialization, timescale, presentationTimeOffset, startNumber, duration,
                            timeline, initializationTemplate, mediaTemplate);
                default:
                    return new SegmentBase.SingleSegmentBase(initialization, timescale, presentationTimeOffset, index);
            }
        }
    }

    /**
     * Reads a segment element: @timescale, @presentationTimeOffset, @duration, @startNumber, @indexRange, the
     * template's @media and @initialization, and the Initialization, SegmentTimeline and SegmentURL children.
     */
    private Segments parseSegments(XmlPullParser xpp, @Nullable Segments above, long periodDurationMs)
            throws XmlPullParserException, IOException {
        String element = xpp.getName();
        Segments segments = new Segments(element, above);
        segments.timescale = parseLong(xpp, "timescale", segments.timescale);
        segments.presentationTimeOffset = parseLong(xpp, "presentationTimeOffset", segments.presentationTimeOffset);
        segments.duration = parseLong(xpp, "duration", segments.duration);
        segments.startNumber = parseLong(xpp, "startNumber", segments.startNumber);
        String indexRange = xpp.getAttributeValue(null, "indexRange");
        if (indexRange != null) segments.index = rangedUri(null, indexRange);
        String media = xpp.getAttributeValue(null, "media");
        if (media != null) segments.mediaTemplate = UrlTemplate.compile(media);
        String initialization = xpp.getAttributeValue(null, "initialization");
        if (initialization != null) segments.initializationTemplate = UrlTemplate.compile(initialization);
        List<RangedUri> urls = null;
        for (xpp.next(); !isEndTag(xpp, element); xpp.next()) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) continue;
            switch (xpp.getName()) {
                case "Initialization":
                    segments.initialization = rangedUri(xpp.getAttributeValue(null, "sourceURL"), xpp.getAttributeValue(null, "range"));
                    skipElement(xpp);
                    break;
                case "SegmentTimeline":
                    segments.timeline = parseSegmentTimeline(xpp, segments.timescale, periodDurationMs);
                    break;
                case "SegmentURL":
                    if (urls == null) urls = segments.urls = new ArrayList<>();
                    urls.add(rangedUri(xpp.getAttributeValue(null, "media"), xpp.getAttributeValue(null, "mediaRange")));
                    skipElement(xpp);
                    break;
                default:
                    skipElement(xpp);
            }
        }
        return segments;
    }

    /** A URL (null: the base URL itself) with a byte range written "first-last", or the whole of it. */
    private static RangedUri rangedUri(@Nullable String url, @Nullable String range) {
        if (range == null) return new RangedUri(url, 0, C.LENGTH_UNSET);
        // A range without '-' throws here; Media3 reads it as an open range from its first byte.
        int dash = range.indexOf('-');
        long first = Long.parseLong(range.substring(0, dash).trim());
        long last = Long.parseLong(range.substring(dash + 1).trim());
        return new RangedUri(url, first, last - first + 1);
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

    // Small elements.

    /** A BaseURL element: its URL as written when absolute, else resolved against each parent's URL. */
    protected List<BaseUrl> parseBaseUrl(XmlPullParser xpp, List<BaseUrl> parentBaseUrls, boolean dvbProfileDeclared)
            throws XmlPullParserException, IOException {
        // The stub ignores dvbProfileDeclared and the BaseURL attributes, where Media3 reads
        // serviceLocation, dvb:priority and dvb:weight (with DVB defaults when the profile is
        // declared).
        String written = xpp.nextText().trim();
        List<BaseUrl> baseUrls = new ArrayList<>();
        if (UriUtil.isAbsolute(written)) {
            baseUrls.add(new BaseUrl(written));
        } else {
            for (BaseUrl parent : parentBaseUrls) baseUrls.add(new BaseUrl(UriUtil.resolve(parent.url, written)));
        }
        return baseUrls;
    }

    /** An element that names a scheme (@schemeIdUri, @value, @id), such as AssetIdentifier. */
    private static Descriptor parseDescriptor(XmlPullParser xpp) throws XmlPullParserException, IOException {
        Descriptor descriptor = new Descriptor(attributeOf(xpp, "schemeIdUri", ""), xpp.getAttributeValue(null, "value"),
                xpp.getAttributeValue(null, "id"));
        skipElement(xpp);
        return descriptor;
    }

    /**
     * The channel count of an AudioChannelConfiguration element: its @value in the DASH scheme, or the count that
     * its MPEG channel configuration code (ISO/IEC 23001-8) stands for.
     */
    private static int channelsOf(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String scheme = xpp.getAttributeValue(null, "schemeIdUri");
        int value = parseInt(xpp, "value", Format.NO_VALUE);
        skipElement(xpp);
        if ("urn:mpeg:dash:23003:3:audio_channel_configuration:2011".equals(scheme)) return value;
        // Media3 also reads the DTS and Dolby channel configuration schemes; in this stub those
        // give NO_VALUE.
        if (!"urn:mpeg:mpegB:cicp:ChannelConfiguration".equals(scheme)) return Format.NO_VALUE;
        int[] channelsOfCode = {Format.NO_VALUE, 1, 2, 3, 4, 5, 6, 8, 2, 3, 4, 7, 8, 24, 8, 12, 10, 12, 14, 12, 14};
        return value >= 0 && value < channelsOfCode.length ? channelsOfCode[value] : Format.NO_VALUE;
    }

    /**
     * The sample MIME type of a representation: for an audio or video container, that of its first listed codec of
     * the same kind (else of any codec, else the container's); for a text container, the container's; for an MP4
     * container of no stated kind, that of its first known codec.
     */
    @Nullable
    private static String sampleMimeTypeOf(@Nullable String containerMimeType, @Nullable String codecs) {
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
        // For an audio or video container with no codec of its kind, Media3 gives null; this stub
        // falls back to another codec's type or the container's.
        return anyKind != null || kind == null ? anyKind : containerMimeType;
    }

    // XML helpers.

    private static boolean declaresDvbProfile(@Nullable String profiles) {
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

    private static float frameRateOf(XmlPullParser xpp, float defaultValue) {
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

    private static long dateTimeMsOf(XmlPullParser xpp, String name, long defaultValue) throws ParserException {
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

    private static String attributeOf(XmlPullParser xpp, String name, @Nullable String defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }
}
