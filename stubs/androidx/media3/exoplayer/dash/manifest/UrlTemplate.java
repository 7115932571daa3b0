// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.UrlTemplate: $RepresentationID$, $Number$,
// $Bandwidth$ and $Time$ substitution, with printf-style widths.
package androidx.media3.exoplayer.dash.manifest;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlTemplate {
    private static final Pattern IDENTIFIER = Pattern.compile("\\$(RepresentationID|Number|Bandwidth|Time)(%0(\\d+)d)?\\$|\\$\\$");

    private final String template;

    public static UrlTemplate compile(String template) {
        return new UrlTemplate(template);
    }

    private UrlTemplate(String template) {
        this.template = template;
    }

    public String buildUri(String representationId, long segmentNumber, int bandwidth, long time) {
        Matcher matcher = IDENTIFIER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String replacement;
            if (matcher.group(0).equals("$$")) {
                replacement = "$";
            } else {
                String name = matcher.group(1);
                String width = matcher.group(3);
                if (name.equals("RepresentationID")) {
                    replacement = representationId;
                } else {
                    long value = name.equals("Number") ? segmentNumber : name.equals("Bandwidth") ? bandwidth : time;
                    replacement = width == null ? Long.toString(value) : String.format(Locale.US, "%0" + width + "d", value);
                }
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
