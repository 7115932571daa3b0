/*
 * Parses a static DASH manifest into a media3 manifest under fixed size and count limits,
 * rejecting anything outside them with a malformed-manifest ParserException. parse buffers the
 * stream, runs validateManifest on the raw XML, loads program timing through DashUtil.parseTiming
 * and then hands the bytes to the media3 superclass. The overridden superclass callbacks replace
 * MPD and Period durations with that timing, attach coverage metadata to audio and video formats,
 * and count segments and base URLs in shared instance fields that parse resets. After parsing,
 * each representation's URLs are paired through pairUrls and, with an index builder, grouped per
 * segment across base URLs.
 */
package app.playback;

import android.net.Uri;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.playback.DashUtil;
import app.playback.Rational;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.exoplayer.dash.DashSegmentIndex;
import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.BaseUrl;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.RangedUri;
import androidx.media3.exoplayer.dash.manifest.Representation;
import androidx.media3.exoplayer.dash.manifest.SegmentBase;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import okhttp3.HttpUrl;

public final class DashManifestParser extends androidx.media3.exoplayer.dash.manifest.DashManifestParser {

    /**
     * Index of the next timing window; parsePeriod reads and advances it, buildRepresentation
     * reads the window one before it, and parse resets it to 0.
     */
    public int periodCount;
    /**
     * Optional; when non-null every URL pair must parse and is passed to onUrlPair.
     */
    public final RequestConfig listener;
    /**
     * Optional; when non-null it receives the per-segment URL lists collected in parse.
     */
    public final IndexBuilder indexBuilder;
    /**
     * Set from DashUtil.parseTiming before the superclass parse starts, and read by the overridden
     * callbacks during it.
     */
    public DashProgramTiming timing;
    /**
     * Running count of child base URLs, keyed by the identity of the parent list they were
     * resolved against.
     */
    public final IdentityHashMap listSizes;
    /**
     * Segment timeline elements built in one parse, capped at 100000.
     */
    public int segmentCount;
    /**
     * Timeline entries summed over all video representations in one parse, capped at 100000.
     */
    public int segmentsSeen;
    /**
     * pairUrls calls in one parse, capped at 100000.
     */
    public int urlCount;
    /**
     * Characters charged by accountLength in one parse, capped at 4194304.
     */
    public long totalLength;

    /**
     * listener and indexBuilder may each be null; every use checks for that first.
     */
    public DashManifestParser(RequestConfig listener, IndexBuilder indexBuilder) {
        this.listener = listener;
        this.indexBuilder = indexBuilder;
        this.listSizes = new IdentityHashMap<>();
    }

    /**
     * Called by the superclass for each segment timeline entry; caps entries per parse at 100000
     * and rejects a zero or negative duration before building the element.
     */
    @Override
    public final SegmentBase.SegmentTimelineElement buildSegmentTimelineElement(long start, long duration) {
        segmentCount++;
        if (segmentCount > 100000) {
            throwUnsupported();
        }
        if (duration <= 0L) {
            throwUnsupported();
        }
        return new SegmentBase.SegmentTimelineElement(start, duration);
    }

    /**
     * Limits the work of resolving one BaseURL element: at most 128 parents, each parent URL at
     * most 8192 characters, and at most 128 children in total for the same parent list object,
     * summed across sibling BaseURL elements.
     */
    @Override
    public final List parseBaseUrl(XmlPullParser parser, List parents, boolean inherited) throws XmlPullParserException, IOException {
        if (parents.size() > 128) {
            throwUnsupported();
        }
        Iterator base = parents.iterator();
        while (base.hasNext()) {
            if (((BaseUrl) base.next()).url.length() > 8192) {
                throwUnsupported();
            }
        }
        List urls = super.parseBaseUrl(parser, parents, inherited);
        // Because listSizes compares keys by identity, two equal but separate parent lists are
        // counted apart. Example: one sibling yielding 100 URLs and another yielding 30 for the
        // same list reach 130 and are rejected.
        Integer previous = (Integer) this.listSizes.get(parents);
        int total = (previous != null ? previous : 0) + urls.size();
        if (total > 128) {
            throwUnsupported();
        }
        this.listSizes.put(parents, total);

        // Equal sizes pair child i with parent i; otherwise every child is paired with every
        // parent, so 2 parents and 3 children make 6 pairUrls calls, each charged to the URL and
        // length limits.
        if (urls.size() == parents.size()) {
            int i = 0;
            Iterator baseIter = urls.iterator();
            while (baseIter.hasNext()) {
                int index = i++;
                BaseUrl baseUrl = (BaseUrl) baseIter.next();
                pairUrls(((BaseUrl) parents.get(index)).url, baseUrl.url);
            }
        } else {
            Iterator baseIter = urls.iterator();
            while (baseIter.hasNext()) {
                BaseUrl baseUrl = (BaseUrl) baseIter.next();
                Iterator parentIter = parents.iterator();
                while (parentIter.hasNext()) {
                    BaseUrl parent = (BaseUrl) parentIter.next();
                    pairUrls(parent.url, baseUrl.url);
                }
            }
        }
        return urls;
    }

    /**
     * Appends a coverage entry to the format's metadata before delegating: audio (track type 1)
     * gets a DashPcmWindow from the current window's start to its declared end, video (track type
     * 2) with a segment timeline gets a VideoCoverage of merged time ranges, and every other case
     * goes to the superclass unchanged.
     */
    @Override
    public final Representation buildRepresentation(RepresentationInfo info, String label, List labels, String extraDrmSchemeType, ArrayList extraDrmSchemeDatas, ArrayList extraInbandEventStreams) {
        Format format = info.format;
        DashProgramTiming timingVal = this.timing;
        // parsePeriod advances periodCount before the superclass builds that period's
        // representations, so the current window sits at periodCount - 1.
        int periodIndex = this.periodCount - 1;
        TimeWindow period = (TimeWindow) timingVal.windows.get(periodIndex);
        Metadata.Entry span;
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        if (trackType == 1) {
            span = new DashPcmWindow(period.start, period.declaredEnd);
        } else if (trackType != 2) {
            return super.buildRepresentation(info, label, labels, extraDrmSchemeType, extraDrmSchemeDatas, extraInbandEventStreams);
        } else {
            SegmentBase base = info.segmentBase;
            // Stays -1 for a video representation without a segment timeline, which then gets no
            // coverage entry.
            int count = -1;
            if (base instanceof SegmentBase.MultiSegmentBase) {
                List segments = ((SegmentBase.MultiSegmentBase) base).segmentTimeline;
                count = segments != null ? segments.size() : -1;
            }
            if (count < 0) {
                return super.buildRepresentation(info, label, labels, extraDrmSchemeType, extraDrmSchemeDatas, extraInbandEventStreams);
            }
            int seen = this.segmentsSeen;
            // Compared against the room left so the running total across video representations
            // cannot overflow.
            if (count > 100000 - seen) {
                throwUnsupported();
            }
            this.segmentsSeen = seen + count;
            long timescale = base.timescale;
            // Times are taken as fractions of the timescale and shifted back by the presentation
            // time offset.
            Rational offset = Rational.Companion.of(base.presentationTimeOffset, timescale);
            IntRange indexRange = RangesKt.until(0, count);
            ArrayList entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indexRange, 10));
            IntIterator indexIter = (IntIterator) indexRange.iterator();
            while (indexIter.hasNext()) {
                int index = indexIter.nextInt();
                Rational start = Rational.Companion.of(((SegmentBase.SegmentTimelineElement) ((SegmentBase.MultiSegmentBase) base).segmentTimeline.get(index)).startTime, timescale).subtract(offset);
                Rational durationRational = Rational.Companion.of(((SegmentBase.SegmentTimelineElement) ((SegmentBase.MultiSegmentBase) base).segmentTimeline.get(index)).duration, timescale);
                entries.add(new TimeRange(start, start.add(durationRational)));
            }
            Rational windowStart = period.start;
            // windowEnd is the window's length, not an absolute end. Example with timescale 1000,
            // offset 0, window length 4.5 s and segments (0, 2000), (2000, 2000), (5000, 1000):
            // ranges are [0,2], [2,4], [5,6]; [2,4] touches [0,2] and merges into [0,4], while
            // [5,6] clips to end 4.5, which is not past its start, so it is dropped, leaving
            // [0,4].
            Rational windowEnd = period.declaredEnd.subtract(windowStart);
            // Clip segment ranges to [0, windowEnd] and merge overlapping ones.
            ArrayList clipped = new ArrayList<>();
            Iterator iter2 = entries.iterator();
            while (iter2.hasNext()) {
                TimeRange range = (TimeRange) iter2.next();
                // An empty or reversed range fails here; parse turns the IllegalArgumentException
                // into the unsupported error.
                if (range.end.compare(range.start) <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                Rational zeroBound = Rational.ZERO;
                Rational start = zeroBound.compareTo(range.start) >= 0 ? zeroBound : range.start;
                Rational end = range.end;
                Rational min = windowEnd.compare(end) <= 0 ? windowEnd : end;
                // A range wholly outside the window clips to nothing and is skipped.
                if (min.compare(start) > 0) {
                    TimeRange previous = clipped.isEmpty() ? null : (TimeRange) clipped.get(clipped.size() - 1);
                    // Clipped starts must not decrease, so the timeline has to be in start order.
                    if (previous != null && start.compare(previous.start) < 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // A range starting at or before the previous end extends that range instead of
                    // adding a new one.
                    if (previous != null && start.compare(previous.end) <= 0) {
                        Rational prevEnd = previous.end;
                        Rational newEnd = prevEnd.compareTo(min) >= 0 ? prevEnd : min;
                        int last = CollectionsKt.getLastIndex(clipped);
                        clipped.set(last, new TimeRange(previous.start, newEnd));
                    } else {
                        clipped.add(new TimeRange(start, min));
                    }
                }
            }
            span = new VideoCoverage(CollectionsKt.toList(clipped));
        }
        Metadata mapping;
        Metadata remap = format.metadata;
        // Existing metadata entries are kept and the coverage entry goes after them.
        if (remap != null) {
            mapping = remap.copyWithAppendedEntries(span);
        } else {
            mapping = new Metadata(new Metadata.Entry[]{span});
        }
        Format.Builder builder = format.buildUpon();
        builder.setMetadata(mapping);
        format = builder.build();
        // Only the format changes; every other field of the representation info is passed through.
        RepresentationInfo adjusted = new RepresentationInfo(format, info.baseUrls, info.segmentBase, info.drmSchemeType, info.drmSchemeDatas, info.inbandEventStreams, info.essentialProperties, info.supplementalProperties, info.revisionId);
        return super.buildRepresentation(adjusted, label, labels, extraDrmSchemeType, extraDrmSchemeDatas, extraInbandEventStreams);
    }

    /**
     * Replaces the Period's start and duration attributes with the timing window at periodCount,
     * then advances periodCount so this period's representations read the same window. Start and
     * end minus start are converted to milliseconds and written as xs:duration strings by
     * formatDuration.
     */
    @Override
    public final Pair parsePeriod(XmlPullParser parser, List parentBaseUrls, long defaultStartMs, long baseUrlAvailabilityTimeOffsetUs, long availabilityStartTimeMs, long timeShiftBufferDepthMs, boolean dvbProfileDeclared) throws XmlPullParserException, IOException {
        DashProgramTiming timingVal = this.timing;
        kotlin.Pair[] entries = new kotlin.Pair[2];
        TimeWindow period = (TimeWindow) timingVal.windows.get(this.periodCount++);
        Rational end = period.end;
        Rational start = period.start;
        Rational outDuration = end.subtract(start);
        long durationMs = outDuration.roundToLong(1000L, true);
        long startMs = start.roundToLong(1000L, false);
        entries[0] = new kotlin.Pair("start", formatDuration(startMs));
        entries[1] = new kotlin.Pair("duration", formatDuration(durationMs));
        Map attrs = MapsKt.mapOf(entries);
        // The superclass gets a wrapper built from the parser, its current depth and element name
        // and this attribute map, instead of the raw parser.
        return super.parsePeriod(new AttributeOverridingParser(parser, parser.getDepth(), parser.getName(), attrs), parentBaseUrls, defaultStartMs, baseUrlAvailabilityTimeOffsetUs, availabilityStartTimeMs, timeShiftBufferDepthMs, dvbProfileDeclared);
    }

    /**
     * Overrides mediaPresentationDuration with the timing's total duration in milliseconds,
     * formatted by formatDuration, as parsePeriod does for period attributes.
     */
    @Override
    public final DashManifest parseMediaPresentationDescription(XmlPullParser parser, Uri uri) throws XmlPullParserException, IOException {
        DashProgramTiming timingVal = this.timing;
        long durationMs = timingVal.duration.roundToLong(1000L, true);
        String duration = formatDuration(durationMs);
        Map attrs = Collections.singletonMap("mediaPresentationDuration", duration);
        return super.parseMediaPresentationDescription(new AttributeOverridingParser(parser, parser.getDepth(), parser.getName(), attrs), uri);
    }

    @Override
    public final DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        DashManifest mpd = null;
        // Cleared so a reused instance starts from zero; periodCount and segmentsSeen are cleared
        // just before the superclass parse.
        this.segmentCount = 0;
        this.urlCount = 0;
        this.listSizes.clear();
        this.totalLength = 0L;

        String listStr = uri.toString();
        // The manifest URI counts against the same 4194304-character budget as every URL paired
        // later.
        accountLength(listStr);

        int total = 0;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        // Reads the whole stream into memory, rejecting once more than 2097152 bytes have arrived;
        // the buffered bytes are then reused by validateManifest, DashUtil.parseTiming and the
        // superclass.
        while ((len = inputStream.read(buf, 0, buf.length)) >= 0) {
            total += len;
            if (total > 2097152) {
                throwUnsupported();
            }
            buffer.write(buf, 0, len);
        }
        byte[] data = buffer.toByteArray();

        try {
            validateManifest(data);
            DashProgramTiming timingInfo = DashUtil.parseTiming(data);
            // Must be set before super.parse, because the overridden callbacks read it during that
            // call.
            this.timing = timingInfo;
            this.periodCount = 0;
            this.segmentsSeen = 0;
            mpd = super.parse(uri, new ByteArrayInputStream(data));
        } catch (XmlPullParserException e) {
            throwUnsupported();
        } catch (ParserException e) {
            throwUnsupported();
        } catch (IllegalArgumentException e) {
            throwUnsupported();
        } catch (IllegalStateException e) {
            throwUnsupported();
        } catch (ArithmeticException e) {
            throwUnsupported();
        }
        // -9223372036854775807L is the library's unset-time value; live manifests and manifests
        // without a known duration are rejected.
        if (mpd.dynamic || mpd.durationMs == -9223372036854775807L) {
            throwUnsupported();
        }

        // Build URL pairs and index
        ArrayList segmentUrlPairs = new ArrayList<>();
        // Counts representations across all periods, capped at 4096.
        int pairCount = 0;
        for (int i = 0; i < mpd.getPeriodCount(); i++) {
            long periodDurationMs = mpd.getPeriodDurationMs(i);
            // Each period needs a known positive duration, since it bounds the segment count
            // below.
            if (periodDurationMs <= 0L || periodDurationMs == -9223372036854775807L) {
                throwUnsupported();
            }
            Iterator adaptationIter = mpd.getPeriod(i).adaptationSets.iterator();
            while (adaptationIter.hasNext()) {
                AdaptationSet adaptationSet = (AdaptationSet) adaptationIter.next();
                Iterator reprIter = adaptationSet.representations.iterator();
                while (reprIter.hasNext()) {
                    Representation rep = (Representation) reprIter.next();
                    RangedUri baseSegment = rep.getInitializationUri();
                    ImmutableList baseUrls = rep.baseUrls;
                    pairCount++;
                    // Representations with DRM init data are rejected.
                    if (pairCount > 4096 || rep.format.drmInitData != null) {
                        throwUnsupported();
                    }
                    DashSegmentIndex segIndex = rep.getIndex();
                    Long segCount = null;
                    if (segIndex != null) {
                        // The segment count is taken over the period duration and must fall in
                        // 0..100000.
                        segCount = segIndex.getSegmentCount(periodDurationMs);
                    }
                    if (segIndex != null && (segCount == null || segCount.longValue() < 0L || segCount.longValue() > 100000L)) {
                        throwUnsupported();
                    }
                    // Without a segment index only the single-segment form is accepted; its base URL itself
                    // is the media URL.
                    if (segIndex == null && !(rep instanceof Representation.SingleSegmentRepresentation)) {
                        throwUnsupported();
                    }
                    if (baseUrls.size() > 128) {
                        throwUnsupported();
                    }
                    // Each base URL is paired with the initialization, index and segment URLs
                    // resolved against it; a single-segment representation pairs the base URL with
                    // itself.
                    UnmodifiableListIterator urlIter = baseUrls.listIterator(0);
                    while (urlIter.hasNext()) {
                        BaseUrl base = (BaseUrl) urlIter.next();
                        if (baseSegment != null) {
                            pairUrls(base.url, baseSegment.resolveUriString(base.url));
                        }
                        RangedUri indexSegment = rep.getIndexUri();
                        if (indexSegment != null) {
                            pairUrls(base.url, indexSegment.resolveUriString(base.url));
                        }
                        if (rep instanceof Representation.SingleSegmentRepresentation) {
                            pairUrls(base.url, base.url);
                        }
                        if (segIndex != null) {
                            long startIdx = segIndex.getFirstSegmentNum();
                            if (segCount == null) {
                                throw new IllegalStateException("Required value was null.");
                            }
                            long count = segCount.longValue();
                            long j = 0L;
                            while (j < count) {
                                // Keeps the segment number addition from overflowing a long.
                                if (startIdx > Long.MAX_VALUE - j) {
                                    throwUnsupported();
                                }
                                long finalJ = j;
                                pairUrls(base.url, segIndex.getSegmentUrl(startIdx + j).resolveUriString(base.url));
                                j = finalJ + 1;
                            }
                        }
                    }
                    // Grouping is only done when a representation has several base URLs; each call
                    // adds one list holding that segment's URL under every base URL.
                    if (this.indexBuilder != null && baseUrls.size() > 1) {
                        if (baseSegment != null) {
                            resolveBaseUrls(segmentUrlPairs, rep, baseSegment);
                        }
                        RangedUri indexSegment = rep.getIndexUri();
                        if (indexSegment != null) {
                            resolveBaseUrls(segmentUrlPairs, rep, indexSegment);
                        }
                        if (rep instanceof Representation.SingleSegmentRepresentation) {
                            // An empty reference resolves to each base URL itself, so the
                            // single-segment media URL is grouped like the others.
                            resolveBaseUrls(segmentUrlPairs, rep, new RangedUri("", 0L, -1L));
                        }
                        if (segIndex != null) {
                            if (segCount == null) {
                                throw new IllegalStateException("Required value was null.");
                            }
                            long count = segCount.longValue();
                            for (long j = 0L; j < count; j++) {
                                resolveBaseUrls(segmentUrlPairs, rep, segIndex.getSegmentUrl(segIndex.getFirstSegmentNum() + j));
                            }
                        }
                    }
                }
            }
        }

        IndexBuilder builder = this.indexBuilder;
        if (builder != null) {
            try {
                // An IllegalArgumentException from the index builder becomes the unsupported
                // error.
                builder.buildIndex(segmentUrlPairs);
            } catch (IllegalArgumentException e) {
                throwUnsupported();
            }
        }
        DashProgramTiming timingInfo = this.timing;
        // The result carries the parsed manifest together with the timing used to build it.
        return new ProgramManifest(mpd, timingInfo);
    }

    /**
     * Adds the string lengths to totalLength. Each string may be at most 8192 characters and the
     * total at most 4194304; comparing against the room left avoids overflow. Example: with
     * 4194000 already counted, strings totalling 400 exceed the 304 left and are rejected.
     */
    public final void accountLength(String... strings) {
        long len = 0L;
        for (String s : strings) {
            if (s.length() > 8192) {
                throwUnsupported();
            }
            len += s.length();
        }
        long current = this.totalLength;
        if (len > 4194304L - current) {
            throwUnsupported();
        }
        this.totalLength = current + len;
    }

    /**
     * Counts one pair (at most 100000 per parse) and charges both strings, plus the normalized
     * form of each one that parses, to the length budget. With a listener set both must parse, and
     * the parsed pair goes to onUrlPair; without one an unparsable string is only counted.
     */
    public final void pairUrls(String first, String second) {
        urlCount++;
        if (urlCount > 100000) {
            throwUnsupported();
        }
        this.accountLength(new String[]{first, second});
        HttpUrl leftUri = null;
        try {
            HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
            // With no base URL the input must carry its own http or https scheme; a relative
            // reference fails to parse.
            urlBuilder.parse$okhttp(null, first);
            leftUri = urlBuilder.build();
        } catch (IllegalArgumentException e) {
            // not a parsable URL, stays null
        }
        HttpUrl rightUri = null;
        try {
            HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
            urlBuilder.parse$okhttp(null, second);
            rightUri = urlBuilder.build();
        } catch (IllegalArgumentException e) {
            // not a parsable URL, stays null
        }
        if (leftUri != null) {
            this.accountLength(new String[]{leftUri.toString()});
        }
        if (rightUri != null) {
            this.accountLength(new String[]{rightUri.toString()});
        }
        RequestConfig listener = this.listener;
        if (listener != null) {
            if (leftUri == null || rightUri == null) {
                throwUnsupported();
            }
            listener.onUrlPair(leftUri, rightUri);
        }
    }

    /**
     * Resolves one segment reference against every base URL of the representation and appends the
     * list, one HttpUrl per base URL in the same order, to segmentUrlPairs; any result that does
     * not parse rejects the manifest.
     */
    public static final void resolveBaseUrls(ArrayList segmentUrlPairs, Representation rep, RangedUri segmentUrl) {
        ImmutableList baseUrls = rep.baseUrls;
        ArrayList urls = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(baseUrls, 10));
        int size = baseUrls.size();
        for (int i = 0; i < size; i++) {
            String resolved = segmentUrl.resolveUriString(((BaseUrl) baseUrls.get(i)).url);
            HttpUrl parsedUrl = null;
            try {
                HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                urlBuilder.parse$okhttp(null, resolved);
                parsedUrl = urlBuilder.build();
            } catch (IllegalArgumentException e) {
                // not a parsable URL, stays null
            }
            if (parsedUrl != null) {
                urls.add(parsedUrl);
            } else {
                throwUnsupported();
            }
        }
        segmentUrlPairs.add(urls);
    }

    /**
     * Scans the raw XML with a namespace-aware pull parser using nextToken, so document type
     * declarations, CDATA and entity references show up as events. It checks structure and
     * attributes element by element, then checks each collected SegmentTemplate media and
     * initialization string for expanded length and number-format widths.
     */
    public static void validateManifest(byte[] data) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        InputStream stream = new ByteArrayInputStream(data);
        parser.setInput(stream, null);

        ArrayList<String> segNameInfo = new ArrayList<>();
        int elementCount = 0;
        int baseUrlTextLength = 0;
        int representationCount = 0;
        // Longest Representation id seen; a missing id counts as 4 characters, which is also the
        // floor.
        int maxIdLength = 4;
        // Depth of the open BaseURL element, or -1 when none is open; it limits BaseURL text and
        // forbids child elements.
        int baseUrlDepth = -1;

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            // Document type declarations are rejected.
            if (parser.getEventType() == XmlPullParser.DOCDECL) {
                throwUnsupported();
            }
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // No elements may be nested inside BaseURL.
                if (baseUrlDepth >= 0) {
                    throwUnsupported();
                }
                elementCount++;
                if (elementCount > 100000) {
                    throwUnsupported();
                }
                if (parser.getDepth() > 64) {
                    throwUnsupported();
                }

                String eleName = parser.getName();
                if (eleName == null) {
                    eleName = "";
                }
                switch (eleName) {
                    case "Representation": {
                        // At most 4096 Representation elements.
                        if (++representationCount > 4096) {
                            throwUnsupported();
                        }
                        String idVal = parser.getAttributeValue(null, "id");
                        maxIdLength = Math.max(maxIdLength, idVal != null ? idVal.length() : 4);
                        break;
                    }
                    case "ContentSteering":
                        throwUnsupported();
                        break;
                    case "UTCTiming":
                        throwUnsupported();
                        break;
                    case "ContentProtection":
                        throwUnsupported();
                        break;
                    case "S": {
                        String dValue = parser.getAttributeValue(null, "d");
                        Long durationVal = dValue != null ? StringsKt.toLongOrNull(dValue) : null;
                        String rValue = parser.getAttributeValue(null, "r");
                        Long repeatCount = rValue != null ? StringsKt.toLongOrNull(rValue) : null;
                        if (repeatCount == null) {
                            repeatCount = 0L;
                        }
                        // An S element needs a positive numeric d; r defaults to 0 and must lie in
                        // -1..99999.
                        if (durationVal == null || durationVal <= 0L || repeatCount < -1L || repeatCount >= 100000L) {
                            throwUnsupported();
                        }
                        break;
                    }
                    case "MPD": {
                        String typeVal = parser.getAttributeValue(null, "type");
                        // A missing type is accepted; any value other than static is rejected.
                        if (typeVal != null && !typeVal.equals("static")) {
                            throwUnsupported();
                        }
                        break;
                    }
                    case "SegmentTemplate": {
                        String[] templateAttrs = new String[]{"media", "initialization"};
                        String temp;
                        for (Object attr : CollectionsKt.listOf(templateAttrs)) {
                            temp = parser.getAttributeValue(null, (String) attr);
                            if (temp != null) {
                                segNameInfo.add(temp);
                            }
                        }
                        break;
                    }
                    case "BaseURL":
                        // Starts a fresh text count for this BaseURL.
                        baseUrlDepth = parser.getDepth();
                        baseUrlTextLength = 0;
                        break;
                    case "Location":
                        throwUnsupported();
                        break;
                    default:
                        break;
                }

                int attrCount = parser.getAttributeCount();
                // Each attribute value may be at most 8192 characters, and any attribute in the
                // XLink namespace is rejected.
                for (int i = 0; i < attrCount; i++) {
                    if (parser.getAttributeValue(i).length() > 8192) {
                        throwUnsupported();
                    }
                    if (Intrinsics.areEqual(parser.getAttributeNamespace(i), "http://www.w3.org/1999/xlink")) {
                        throwUnsupported();
                    }
                }
            }
            // Text, CDATA and entity-reference content inside BaseURL may total at most 8192
            // characters.
            if (baseUrlDepth >= 0 && CollectionsKt.listOf(new Integer[]{XmlPullParser.TEXT, XmlPullParser.CDSECT, XmlPullParser.ENTITY_REF}).contains(parser.getEventType())) {
                String text = parser.getText();
                baseUrlTextLength += text != null ? text.length() : 0;
                if (baseUrlTextLength > 8192) {
                    throwUnsupported();
                }
            }
            // The parser reports the same depth for an end tag as for its start tag, so this
            // closes the BaseURL opened at baseUrlDepth.
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == baseUrlDepth) {
                baseUrlDepth = -1;
            }
            parser.nextToken();
        }

        for (String nameSegStr : segNameInfo) {
            // All 18-character windows, used to count "$RepresentationID$" occurrences.
            Collection templateParts = new ArrayList((nameSegStr.length() % 1 == 0 ? nameSegStr.length() / 1 : nameSegStr.length() / 1 + 1));
            int start = 0;
            while (start >= 0) {
                if (start < nameSegStr.length()) {
                    if (start + 18 >= 0 && start + 18 <= nameSegStr.length()) {
                        ((Collection) templateParts).add(nameSegStr.subSequence(start, start + 18).toString());
                        start += 1;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            int repsCount = 0;
            Iterator iter1 = templateParts.iterator();
            while (iter1.hasNext()) {
                if (Intrinsics.areEqual((String) iter1.next(), "$RepresentationID$") && ++repsCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            // Estimates the expanded length: each $RepresentationID$ may grow to the longest id,
            // and each '$' (character 36) is allowed 64 more characters. Example:
            // seg_$RepresentationID$_$Number$.m4s is 35 characters with one id token and four '$';
            // with a longest id of 10 the total is 10 + 35 + 4 * 64 = 301, within 8192.
            long estLength = (long) repsCount * maxIdLength + nameSegStr.length();
            int numFormatDirectives = 0;
            for (int i = 0; i < nameSegStr.length(); i++) {
                if (nameSegStr.charAt(i) == 36) {
                    numFormatDirectives++;
                }
            }
            if (numFormatDirectives * 64L + estLength > 8192L) {
                throwUnsupported();
            }

            // Every "%0N" width specifier must have a width between 1 and 64.
            Regex regex = new Regex("%0[^$]*");
            if (nameSegStr.length() < 0) {
                throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + nameSegStr.length());
            }
            Sequence matchSequence = regex.findAll(nameSegStr, 0);
            Iterator regexIter = matchSequence.iterator();
            // Each match runs from %0 up to the next '$' and must wholly match %0, digits and an
            // optional d, x or X. Example: $Number%05d$ yields %05d, width 5, accepted; %0100d
            // (width 100), %0d (no digits) and a width too large for an int are rejected.
            while (regexIter.hasNext()) {
                MatchResult counter = (MatchResult) regexIter.next();
                Pattern dollarPattern = Pattern.compile("%0([0-9]+)[dxX]?");
                String fmtText = counter.getValue();
                Matcher fmtMatcher = dollarPattern.matcher(fmtText);
                MatchResult fmtResult = !fmtMatcher.matches() ? null : new Regex(dollarPattern).matchEntire(fmtText);
                String lenString = fmtResult != null ? (String) ((List) fmtResult.getGroupValues()).get(1) : null;
                Integer lengthVal = lenString != null ? StringsKt.toIntOrNull(lenString, 10) : null;
                if (lengthVal != null) {
                    int intLen = lengthVal;
                    if (1 <= intLen && intLen < 65) {
                        continue;
                    }
                }
                throwUnsupported();
            }
        }
    }

    /**
     * Writes milliseconds as an xs:duration with whole seconds and a three-digit fraction padded
     * with leading zeros. Example: 61005 gives 61 seconds and remainder "5", padded to "005", so
     * PT61.005S.
     */
    public static String formatDuration(long millis) {
        long sec = millis / 1000L;
        String msStr = String.valueOf(millis % 1000L);
        CharSequence paddedMs;
        if (3 <= msStr.length()) {
            paddedMs = msStr.subSequence(0, msStr.length());
        } else {
            StringBuilder sb = new StringBuilder(3);
            int zeros = 3 - msStr.length();
            int appended = 1;
            if (1 <= zeros) {
                while (true) {
                    sb.append('0');
                    if (appended == zeros) break;
                    appended++;
                }
            }
            sb.append((CharSequence) msStr);
            paddedMs = sb;
        }
        return "PT" + sec + "." + paddedMs.toString() + "S";
    }

    /** Rejects the manifest as unsupported; always throws. */
    public static void throwUnsupported() {
        // Wrapped via sneakyThrow so the checked ParserException escapes methods that do not declare it.
        throw DashManifestParser.<RuntimeException>sneakyThrow(ParserException.createForMalformedManifest("Unsupported DASH manifest.", new PlayerException(ErrorKind.CONTAINER_UNSUPPORTED, null)));
    }

    // Throws a checked exception without declaring it, so callers need no throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception is rethrown unchanged;
        // the RuntimeException return type lets callers write throw before the call.
        throw (T) thrown;
    }
}
