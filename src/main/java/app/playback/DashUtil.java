package app.playback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The timing pass of DashManifestParser: reads the already validated (static) MPD once and gives
 * each top-level Period its exact window in seconds, before Media3 parses the document with the
 * Period start/duration and the mediaPresentationDuration taken from here.
 *
 * <p>A Period runs from its start to the next Period's start (the last one to the presentation's
 * end); that is its {@code end}. Its media ends at its declared end, start plus its duration
 * attribute, cut at {@code end}; without a duration attribute the media fills the whole Period.
 * A Period without a start attribute starts where the previous one's media ends (the first at 0).
 * The presentation lasts mediaPresentationDuration, or else up to the last Period's declared end.
 */
public final class DashUtil {
    // xs:duration, e.g. "PT61.005S" or "P1DT2H"; years and months count as in Media3's parser.
    private static final Pattern XS_DURATION = Pattern.compile(
            "^P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?$");
    /**
     * Seconds per unit for regex groups 1 to 5 (years, months, days, hours, minutes); group 6,
     * seconds, is handled apart so fractions stay exact.
     */
    private static final long[] XS_DURATION_UNIT_SECONDS = {31556908L, 2629739L, 86400L, 3600L, 60L};

    private DashUtil() {
    }

    /**
     * Throws XmlPullParserException or IOException on a broken document, IllegalArgumentException
     * when the timing cannot be worked out, and ArithmeticException on values that overflow.
     */
    public static DashProgramTiming parseTiming(byte[] data) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace aware, so getName gives the local name and a prefixed MPD or Period tag still
        // matches.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        // A null encoding lets the parser take it from the document itself.
        parser.setInput(new ByteArrayInputStream(data), null);

        Rational presentationDuration = null;
        ArrayList<Rational> starts = new ArrayList<>();
        ArrayList<Rational> durations = new ArrayList<>();
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // Only the root (depth 1) and its direct Period children (depth 2) count; nested
                // elements are skipped.
                if (parser.getDepth() == 1 && "MPD".equals(parser.getName())) {
                    presentationDuration = parseDuration(parser.getAttributeValue(null, "mediaPresentationDuration"));
                } else if (parser.getDepth() == 2 && "Period".equals(parser.getName())) {
                    starts.add(parseDuration(parser.getAttributeValue(null, "start")));
                    durations.add(parseDuration(parser.getAttributeValue(null, "duration")));
                }
            }
            // Advances after handling, so the current START_TAG is read before moving on.
            parser.next();
        }
        int count = starts.size();
        // A document without a top-level Period throws IllegalArgumentException.
        require(count > 0);

        // Starts first: a missing start follows the previous Period's declared end.
        Rational[] start = new Rational[count];
        for (int i = 0; i < count; i++) {
            Rational given = starts.get(i);
            if (given != null) {
                start[i] = given;
            } else if (i == 0) {
                // The first Period without a start begins at 0.
                start[i] = Rational.ZERO;
            } else {
                Rational previousDuration = durations.get(i - 1);
                // A start can be inferred only from a previous Period with a duration, e.g. start
                // 0 and PT10S give the next start 10.
                require(previousDuration != null);
                start[i] = start[i - 1].add(previousDuration);
            }
        }
        if (presentationDuration == null) {
            Rational lastDuration = durations.get(count - 1);
            // Without mediaPresentationDuration the last Period needs a duration, e.g. last start
            // 20 and PT5S give 25.
            require(lastDuration != null);
            presentationDuration = start[count - 1].add(lastDuration);
        }

        ArrayList<TimeWindow> windows = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Each window ends at the next start, the last at the presentation end, e.g. starts 0
            // and 10 with 25 give [0,10) and [10,25).
            Rational end = i + 1 < count ? start[i + 1] : presentationDuration;
            // Periods must follow each other and each must have some length.
            require(end.compare(start[i]) > 0);
            Rational duration = durations.get(i);
            Rational declaredEnd = end;
            if (duration != null) {
                // PT0S parses to zero and is rejected here.
                require(duration.compare(Rational.ZERO) > 0);
                Rational candidate = start[i].add(duration);
                // A duration only shortens the media: start 0, PT12S and next start 10 give a
                // declared end of 10.
                if (candidate.compare(end) < 0) {
                    declaredEnd = candidate;
                }
            }
            windows.add(new TimeWindow(start[i], end, declaredEnd));
        }
        return new DashProgramTiming(windows, presentationDuration);
    }

    /** An xs:duration in seconds, exactly; null for a missing attribute. */
    public static Rational parseDuration(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = XS_DURATION.matcher(value.trim());
        // "P" and "PT" alone are not durations.
        require(matcher.matches() && !value.trim().equals("P") && !value.trim().endsWith("T"));
        BigInteger whole = BigInteger.ZERO;
        for (int group = 1; group <= 5; group++) {
            String part = matcher.group(group);
            if (part != null) {
                // Units add up in whole seconds, e.g. "P1DT2H" gives 86400 + 7200 = 93600.
                whole = whole.add(new BigInteger(part).multiply(BigInteger.valueOf(XS_DURATION_UNIT_SECONDS[group - 1])));
            }
        }
        String seconds = matcher.group(6);
        BigInteger numerator = whole;
        BigInteger denominator = BigInteger.ONE;
        if (seconds != null) {
            int dot = seconds.indexOf('.');
            String digits = dot < 0 ? seconds : seconds.substring(0, dot) + seconds.substring(dot + 1);
            // E.g. "61.005" gives digits "61005" over 1000; whole seconds are scaled by the same
            // denominator before adding.
            denominator = BigInteger.TEN.pow(dot < 0 ? 0 : seconds.length() - dot - 1);
            numerator = whole.multiply(denominator).add(new BigInteger(digits));
        }
        return Rational.Companion.of(numerator, denominator);
    }

    /**
     * Throws the same exception and message as Kotlin's require.
     */
    private static void require(boolean value) {
        if (!value) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }
}
