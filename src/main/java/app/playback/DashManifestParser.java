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

import dash.DashUtil;
import timebase.ObjectUtils;

public final class DashManifestParser extends Q.e_2 {

    public int periodCount;
    public final ManifestListener listener;
    public final IndexBuilder indexBuilder;
    public DashProgramTiming timing;
    public final IdentityHashMap listSizes;
    public int segmentCount;
    public int segmentsSeen;
    public int urlCount;
    public long totalLength;

    public DashManifestParser(ManifestListener listener, IndexBuilder indexBuilder) {
        this.listener = listener;
        this.indexBuilder = indexBuilder;
        this.listSizes = new IdentityHashMap<>();
    }

    @Override
    public final Q.r_2 c(long start, long duration) {
        segmentCount++;
        if (segmentCount > 100000) {
            throwUnsupported();
        }
        if (duration <= 0L) {
            throwUnsupported();
        }
        return new Q.r_2(start, duration);
    }

    @Override
    public final ArrayList h(XmlPullParser parser, ArrayList parents, boolean inherited) throws XmlPullParserException, IOException {
        if (parents.size() > 128) {
            throwUnsupported();
        }
        Iterator base = parents.iterator();
        while (base.hasNext()) {
            if (((Q.b_2) base.next()).a.length() > 8192) {
                throwUnsupported();
            }
        }
        ArrayList urls = super.h(parser, parents, inherited);
        // Counts are keyed by list identity, so BaseURL lists nested under the same parent list
        // share one 128 limit.
        Integer previous = (Integer) this.listSizes.get(parents);
        int total = (previous != null ? previous : 0) + urls.size();
        if (total > 128) {
            throwUnsupported();
        }
        this.listSizes.put(parents, total);

        // Equal sizes pair children one-to-one with parents by position; otherwise every child is
        // paired with every parent.
        if (urls.size() == parents.size()) {
            int i = 0;
            Iterator baseIter = urls.iterator();
            while (baseIter.hasNext()) {
                int index = i++;
                Q.b_2 baseUrl = (Q.b_2) baseIter.next();
                pairUrls(((Q.b_2) parents.get(index)).a, baseUrl.a);
            }
        } else {
            Iterator baseIter = urls.iterator();
            while (baseIter.hasNext()) {
                Q.b_2 baseUrl = (Q.b_2) baseIter.next();
                Iterator parentIter = parents.iterator();
                while (parentIter.hasNext()) {
                    Q.b_2 parent = (Q.b_2) parentIter.next();
                    pairUrls(parent.a, baseUrl.a);
                }
            }
        }
        return urls;
    }

    @Override
    public final Q.n_2 b(Q.d_2 info, String scheme, ArrayList effectiveBaseUrls, String inheritedId, ArrayList segmentBases, ArrayList segmentTimelines) {
        E.v_2 format = info.a;
        DashProgramTiming timingVal = this.timing;
        // periodCount was already advanced by p() when the Period began, so the current period is
        // at periodCount - 1.
        int periodIndex = this.periodCount - 1;
        TimeWindow period = (TimeWindow) timingVal.windows.get(periodIndex);
        E.K_2 span;
        // Type 1 gets a PCM window spanning the period; type 2 gets coverage built from its
        // explicit segment list; every other type and video without such a list is passed through
        // unchanged.
        int trackType = E.N_2.h(format.p);
        if (trackType == 1) {
            span = new DashPcmWindow(period.start, period.mediaEnd);
        } else if (trackType != 2) {
            return super.b(info, scheme, effectiveBaseUrls, inheritedId, segmentBases, segmentTimelines);
        } else {
            Q.t_2 base = info.c;
            int count = -1;
            if (base instanceof Q.o_2) {
                List segments = ((Q.o_2) base).f;
                count = segments != null ? segments.size() : -1;
            }
            if (count < 0) {
                return super.b(info, scheme, effectiveBaseUrls, inheritedId, segmentBases, segmentTimelines);
            }
            int seen = this.segmentsSeen;
            // Written as a subtraction so the running total across all representations cannot
            // overflow while checking the 100000 segment cap.
            if (count > 100000 - seen) {
                throwUnsupported();
            }
            this.segmentsSeen = seen + count;
            long timescale = base.b;
            Rational offset = ObjectUtils.toRational(base.c, timescale);
            T2.a_2 indexRange = DashUtil.range(0, count);
            ArrayList entries = new ArrayList<>(z2.j_2.t0(indexRange));
            T2.b_2 indexIter = (T2.b_2) indexRange.iterator();
            while (indexIter.hasNext()) {
                int index = indexIter.nextInt();
                Rational start = ObjectUtils.toRational(((Q.r_2) ((Q.o_2) base).f.get(index)).a, timescale).minus(offset);
                Rational durationRational = ObjectUtils.toRational(((Q.r_2) ((Q.o_2) base).f.get(index)).b, timescale);
                entries.add(new TimeRange(start, start.plus(durationRational)));
            }
            Rational windowStart = period.start;
            // Segment times are relative to the period start after subtracting the presentation
            // offset, so the window runs from zero to the period's media length.
            Rational windowEnd = period.mediaEnd.minus(windowStart);
            // Clip segment ranges to [0, windowEnd] and merge overlapping ones.
            ArrayList clipped = new ArrayList<>();
            Iterator iter2 = entries.iterator();
            while (iter2.hasNext()) {
                TimeRange range = (TimeRange) iter2.next();
                if (range.end.compare(range.start) <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                Rational zeroBound = Rational.ZERO;
                Rational start = zeroBound.compareTo(range.start) >= 0 ? zeroBound : range.start;
                Rational end = range.end;
                Rational min = windowEnd.compare(end) <= 0 ? windowEnd : end;
                if (min.compare(start) > 0) {
                    TimeRange previous = clipped.isEmpty() ? null : (TimeRange) clipped.get(clipped.size() - 1);
                    if (previous != null && start.compare(previous.start) < 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    if (previous != null && start.compare(previous.end) <= 0) {
                        Rational prevEnd = previous.end;
                        Rational newEnd = prevEnd.compareTo(min) >= 0 ? prevEnd : min;
                        int last = z2.i_2.p0(clipped);
                        clipped.set(last, new TimeRange(previous.start, newEnd));
                    } else {
                        clipped.add(new TimeRange(start, min));
                    }
                }
            }
            span = new VideoCoverage(z2.h_2.L0(clipped));
        }
        E.L_2 mapping;
        E.L_2 remap = format.m;
        if (remap != null) {
            mapping = remap.a(span);
        } else {
            mapping = new E.L_2(new E.K_2[]{span});
        }
        E.u_2 builder = format.a();
        builder.l = mapping;
        format = new E.v_2(builder);
        Q.d_2 adjusted = new Q.d_2(format, info.b, info.c, info.d, info.e, info.f, info.h, info.i, info.g);
        return super.b(adjusted, scheme, effectiveBaseUrls, inheritedId, segmentBases, segmentTimelines);
    }

    @Override
    public final Pair p(XmlPullParser parser, ArrayList adaptationSets, long periodStartMs, long assetDuration, long timeShift, long availabilityStart, boolean isLive) throws XmlPullParserException, IOException {
        DashProgramTiming timingVal = this.timing;
        y2.b_2[] entries = new y2.b_2[2];
        // Post-increment: each Period consumes the next timing window in document order, which b()
        // reads back with periodCount - 1.
        TimeWindow period = (TimeWindow) timingVal.windows.get(this.periodCount++);
        Rational end = period.end;
        Rational start = period.start;
        Rational outDuration = end.minus(start);
        // Duration rounds with the true flag and start with false, so start plus duration is not
        // shortened by truncation at millisecond precision.
        long durationMs = outDuration.toUnits(1000L, true);
        long startMs = start.toUnits(1000L, false);
        entries[0] = new y2.b_2("start", formatDuration(startMs));
        entries[1] = new y2.b_2("duration", formatDuration(durationMs));
        Map attrs = z2.s_2.g0(entries);
        // The Period's start and duration attributes are replaced by values from the precomputed
        // timing instead of the XML.
        return super.p(new ParserContext(parser, parser.getDepth(), parser.getName(), attrs), adaptationSets, periodStartMs, assetDuration, timeShift, availabilityStart, isLive);
    }

    @Override
    public final Q.c_2 n(XmlPullParser parser, Uri uri) throws XmlPullParserException, IOException {
        DashProgramTiming timingVal = this.timing;
        long durationMs = timingVal.duration.toUnits(1000L, true);
        String duration = formatDuration(durationMs);
        Map attrs = Collections.singletonMap("mediaPresentationDuration", duration);
        // mediaPresentationDuration likewise comes from the timing, not from the manifest text.
        return super.n(new ParserContext(parser, parser.getDepth(), parser.getName(), attrs), uri);
    }

    @Override
    public final Object o(Uri uri, J.j_2 inputStream) throws IOException {
        return e(uri, inputStream);
    }

    @Override
    public final Q.c_2 e(Uri uri, InputStream inputStream) throws IOException {
        Q.c_2 mpd = null;
        // Per-manifest counters are reset so limits apply to each parse separately; segmentsSeen
        // and periodCount are reset just before the real parse.
        this.segmentCount = 0;
        this.urlCount = 0;
        this.listSizes.clear();
        this.totalLength = 0L;

        String listStr = uri.toString();
        accountLength(listStr);

        int total = 0;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        // Input is buffered fully, capped at 2 MiB, because it is read twice: once for validation
        // and timing, once for parsing.
        while ((len = inputStream.read(buf, 0, buf.length)) >= 0) {
            total += len;
            if (total > 2097152) {
                throwUnsupported();
            }
            buffer.write(buf, 0, len);
        }
        byte[] data = buffer.toByteArray();

        // Any parse, arithmetic or requirement failure inside is turned into the single
        // unsupported error.
        try {
            validateManifest(data);
            DashProgramTiming timingInfo = DashUtil.parseTiming(data);
            this.timing = timingInfo;
            this.periodCount = 0;
            this.segmentsSeen = 0;
            mpd = super.e(uri, new ByteArrayInputStream(data));
        } catch (XmlPullParserException e) {
            throwUnsupported();
        } catch (E.O_2 e) {
            throwUnsupported();
        } catch (IllegalArgumentException e) {
            throwUnsupported();
        } catch (IllegalStateException e) {
            throwUnsupported();
        } catch (ArithmeticException e) {
            throwUnsupported();
        }
        // Dynamic manifests and ones with an unset duration are rejected.
        if (mpd.d || mpd.b == -9223372036854775807L) {
            throwUnsupported();
        }

        // Build URL pairs and index
        ArrayList segmentUrlPairs = new ArrayList<>();
        int pairCount = 0;
        for (int i = 0; i < mpd.l.size(); i++) {
            long periodDurationMs = mpd.d(i);
            if (periodDurationMs <= 0L || periodDurationMs == -9223372036854775807L) {
                throwUnsupported();
            }
            Iterator adaptationIter = mpd.b(i).c.iterator();
            while (adaptationIter.hasNext()) {
                Q.a_2 adaptationSet = (Q.a_2) adaptationIter.next();
                Iterator reprIter = adaptationSet.c.iterator();
                while (reprIter.hasNext()) {
                    Q.n_2 rep = (Q.n_2) reprIter.next();
                    Q.k_2 baseSegment = rep.o;
                    o1.G_2 baseUrls = rep.l;
                    pairCount++;
                    // Representations are capped at 4096 across all periods, and ones with the
                    // rejected field set fail.
                    if (pairCount > 4096 || rep.k.t != null) {
                        throwUnsupported();
                    }
                    P.i_2 segIndex = rep.d();
                    Long segCount = null;
                    if (segIndex != null) {
                        segCount = segIndex.w(periodDurationMs);
                    }
                    if (segIndex != null && (segCount == null || segCount.longValue() < 0L || segCount.longValue() > 100000L)) {
                        throwUnsupported();
                    }
                    // Without a segment index only the Q.m_2 form is accepted; its base URL itself
                    // is the media URL.
                    if (segIndex == null && !(rep instanceof Q.m_2)) {
                        throwUnsupported();
                    }
                    if (baseUrls.size() > 128) {
                        throwUnsupported();
                    }
                    o1.E_2 urlIter = baseUrls.listIterator(0);
                    while (urlIter.hasNext()) {
                        Q.b_2 base = (Q.b_2) urlIter.next();
                        if (baseSegment != null) {
                            pairUrls(base.a, H.a_2.o(base.a, baseSegment.c));
                        }
                        Q.k_2 indexSegment = rep.e();
                        if (indexSegment != null) {
                            pairUrls(base.a, H.a_2.o(base.a, indexSegment.c));
                        }
                        if (rep instanceof Q.m_2) {
                            pairUrls(base.a, base.a);
                        }
                        if (segIndex != null) {
                            long startIdx = segIndex.r();
                            if (segCount == null) {
                                throw new IllegalStateException("Required value was null.");
                            }
                            long count = segCount.longValue();
                            long j = 0L;
                            while (j < count) {
                                // Guards startIdx + j against long overflow before the segment
                                // number is formed.
                                if (startIdx > Long.MAX_VALUE - j) {
                                    throwUnsupported();
                                }
                                long finalJ = j;
                                pairUrls(base.a, H.a_2.o(base.a, segIndex.o(startIdx + j).c));
                                j = finalJ + 1;
                            }
                        }
                    }
                    // Alternate URL groups are recorded only when there is more than one base URL
                    // to choose between.
                    if (this.indexBuilder != null && baseUrls.size() > 1) {
                        if (baseSegment != null) {
                            resolveBaseUrls(segmentUrlPairs, rep, baseSegment);
                        }
                        Q.k_2 indexSegment = rep.e();
                        if (indexSegment != null) {
                            resolveBaseUrls(segmentUrlPairs, rep, indexSegment);
                        }
                        if (rep instanceof Q.m_2) {
                            // Empty relative URL with unbounded length, so each group is just the
                            // resolved base URLs.
                            resolveBaseUrls(segmentUrlPairs, rep, new Q.k_2(0L, -1L, ""));
                        }
                        if (segIndex != null) {
                            if (segCount == null) {
                                throw new IllegalStateException("Required value was null.");
                            }
                            long count = segCount.longValue();
                            for (long j = 0L; j < count; j++) {
                                resolveBaseUrls(segmentUrlPairs, rep, segIndex.o(segIndex.r() + j));
                            }
                        }
                    }
                }
            }
        }

        IndexBuilder builder = this.indexBuilder;
        if (builder != null) {
            try {
                builder.buildIndex(segmentUrlPairs);
            } catch (IllegalArgumentException e) {
                throwUnsupported();
            }
        }
        DashProgramTiming timingInfo = this.timing;
        return new SourceRequest(mpd, timingInfo);
    }

    public final void accountLength(String... strings) {
        long len = 0L;
        for (String s : strings) {
            if (s.length() > 8192) {
                throwUnsupported();
            }
            len += s.length();
        }
        long current = this.totalLength;
        // Subtraction form keeps the 4 MiB running total check free of overflow; each single
        // string is also capped at 8192.
        if (len > 4194304L - current) {
            throwUnsupported();
        }
        this.totalLength = current + len;
    }

    public final void pairUrls(String first, String second) {
        urlCount++;
        if (urlCount > 100000) {
            throwUnsupported();
        }
        // Both raw strings and, when parsed, their h fields count toward the length budget.
        this.accountLength(new String[]{first, second});
        g3.o_2 leftUri = null;
        try {
            g3.n_2 urlBuilder = new g3.n_2();
            urlBuilder.c(null, first);
            leftUri = urlBuilder.a();
        } catch (IllegalArgumentException e) {
            // not a parsable URL, stays null
        }
        g3.o_2 rightUri = null;
        try {
            g3.n_2 urlBuilder = new g3.n_2();
            urlBuilder.c(null, second);
            rightUri = urlBuilder.a();
        } catch (IllegalArgumentException e) {
            // not a parsable URL, stays null
        }
        if (leftUri != null) {
            this.accountLength(new String[]{leftUri.h});
        }
        if (rightUri != null) {
            this.accountLength(new String[]{rightUri.h});
        }
        ManifestListener listener = this.listener;
        if (listener != null) {
            // With a listener present both sides must parse as URLs; without one, unparsable
            // strings are only counted.
            if (leftUri == null || rightUri == null) {
                throwUnsupported();
            }
            listener.onUrlPair(leftUri, rightUri);
        }
    }

    /**
     * Adds one list holding the segment URL resolved against each base URL in order; any
     * unparsable result rejects the manifest.
     */
    public static final void resolveBaseUrls(ArrayList segmentUrlPairs, Q.n_2 rep, Q.k_2 segmentUrl) {
        o1.G_2 baseUrls = rep.l;
        ArrayList urls = new ArrayList<>(z2.j_2.t0(baseUrls));
        int size = baseUrls.size();
        for (int i = 0; i < size; i++) {
            String resolved = H.a_2.o(((Q.b_2) baseUrls.get(i)).a, segmentUrl.c);
            g3.o_2 parsedUrl = null;
            try {
                g3.n_2 urlBuilder = new g3.n_2();
                urlBuilder.c(null, resolved);
                parsedUrl = urlBuilder.a();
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
        int maxIdLength = 4;
        int baseUrlDepth = -1;

        // Walks the whole document once before the real parse so size, depth and feature limits
        // reject it without building a manifest.
        while (parser.getEventType() != 1) {
            // Document type declarations are rejected.
            if (parser.getEventType() == 10) {
                throwUnsupported();
            }
            if (parser.getEventType() == 2) {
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
                        if (++representationCount > 4096) {
                            throwUnsupported();
                        }
                        String idVal = parser.getAttributeValue(null, "id");
                        // The longest Representation id sets the expansion size for
                        // $RepresentationID$; a missing id counts as 4, and 4 is also the floor.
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
                        Long durationVal = dValue != null ? W2.p_2.a0(dValue) : null;
                        String rValue = parser.getAttributeValue(null, "r");
                        Long repeatCount = rValue != null ? W2.p_2.a0(rValue) : null;
                        if (repeatCount == null) {
                            repeatCount = 0L;
                        }
                        if (durationVal == null || durationVal <= 0L || repeatCount < -1L || repeatCount >= 100000L) {
                            throwUnsupported();
                        }
                        break;
                    }
                    case "MPD": {
                        String typeVal = parser.getAttributeValue(null, "type");
                        if (typeVal != null && !typeVal.equals("static")) {
                            throwUnsupported();
                        }
                        break;
                    }
                    case "SegmentTemplate": {
                        String[] templateAttrs = new String[]{"media", "initialization"};
                        String temp;
                        for (Object attr : z2.i_2.q0(templateAttrs)) {
                            temp = parser.getAttributeValue(null, (String) attr);
                            if (temp != null) {
                                segNameInfo.add(temp);
                            }
                        }
                        break;
                    }
                    case "BaseURL":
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
                for (int i = 0; i < attrCount; i++) {
                    if (parser.getAttributeValue(i).length() > 8192) {
                        throwUnsupported();
                    }
                    if (N2.j_2.a(parser.getAttributeNamespace(i), "http://www.w3.org/1999/xlink")) {
                        throwUnsupported();
                    }
                }
            }
            // Text, CDATA and entity-reference tokens inside a BaseURL are summed, so a URL split
            // across several tokens still counts against the 8192-character cap.
            if (baseUrlDepth >= 0 && z2.i_2.q0(new Integer[]{4, 5, 6}).contains(parser.getEventType())) {
                String text = parser.getText();
                baseUrlTextLength += text != null ? text.length() : 0;
                if (baseUrlTextLength > 8192) {
                    throwUnsupported();
                }
            }
            if (parser.getEventType() == 3 && parser.getDepth() == baseUrlDepth) {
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
                if (N2.j_2.a((String) iter1.next(), "$RepresentationID$") && ++repsCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            // Worst-case expanded length: each id placeholder becomes the longest id, and each '$'
            // adds up to 64 more characters. Example: 2 id placeholders, longest id 10, length 40,
            // 4 dollars gives 2*10+40 + 4*64 = 316.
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
            W2.h_2 regex = new W2.h_2("%0[^$]*");
            if (nameSegStr.length() < 0) {
                throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + nameSegStr.length());
            }
            W2.f_2 nextFunc = new W2.f_2(regex, 0, nameSegStr);
            W2.g_2 nextMatch = W2.g_2.s;
            V2.c_2 matchSequence = new V2.c_2(nextFunc, nextMatch, 2);
            V2.f_2 regexIter = new V2.f_2(matchSequence);
            while (regexIter.hasNext()) {
                W2.e_2 counter = (W2.e_2) regexIter.next();
                Pattern dollarPattern = Pattern.compile("%0([0-9]+)[dxX]?");
                String fmtText = counter.a.group();
                Matcher fmtMatcher = dollarPattern.matcher(fmtText);
                W2.e_2 fmtResult = !fmtMatcher.matches() ? null : new W2.e_2(fmtMatcher, fmtText);
                String lenString = fmtResult != null ? (String) ((W2.d_2) fmtResult.a()).get(1) : null;
                Integer lengthVal = lenString != null ? W2.p_2.Z(lenString, 10) : null;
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
     * Formats as an ISO-8601 duration with three millisecond digits. Example: 61005 gives
     * "PT61.005S"; 7 gives "PT0.007S".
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
        // Wrapped via sneakyThrow so the checked E.O_2 escapes methods that do not declare it.
        throw DashManifestParser.<RuntimeException>sneakyThrow(E.O_2.b("Unsupported DASH manifest.", new AudioDecodeException(RtmpErrorCode.CONTAINER_UNSUPPORTED, null)));
    }

    // Throws a checked exception without declaring it, so callers need no throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
