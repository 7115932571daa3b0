// Stand-in for Media3's androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser: multivariant playlists
// (EXT-X-STREAM-INF, EXT-X-MEDIA) and media playlists (EXTINF, EXT-X-TARGETDURATION, EXT-X-MEDIA-SEQUENCE,
// EXT-X-ENDLIST, EXT-X-PLAYLIST-TYPE, EXT-X-PROGRAM-DATE-TIME, EXT-X-START).
package androidx.media3.exoplayer.hls.playlist;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.UriUtil;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.ParsingLoadable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements ParsingLoadable.Parser<HlsPlaylist> {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final HlsMultivariantPlaylist multivariantPlaylist;
    /**
     * Both fields are stored but never read in this stub; Media3 uses the multivariant playlist's
     * variable definitions and the previous media playlist to merge delta updates.
     */
    @Nullable private final HlsMediaPlaylist previousMediaPlaylist;

    public HlsPlaylistParser() {
        this(HlsMultivariantPlaylist.createSingleVariantMultivariantPlaylist(""), null);
    }

    public HlsPlaylistParser(HlsMultivariantPlaylist multivariantPlaylist, @Nullable HlsMediaPlaylist previousMediaPlaylist) {
        this.multivariantPlaylist = multivariantPlaylist;
        this.previousMediaPlaylist = previousMediaPlaylist;
    }

    @Override
    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) lines.add(line);
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw ParserException.createForMalformedManifest("Input does not start with the #EXTM3U header.", null);
        }
        for (String l : lines) {
            if (l.startsWith("#EXT-X-STREAM-INF") || l.startsWith("#EXT-X-MEDIA:")) return parseMultivariant(lines, uri.toString());
            // Only these two tags mark a media playlist here; Media3 also stops on other
            // media-playlist tags such as EXT-X-MEDIA-SEQUENCE and EXT-X-KEY.
            if (l.startsWith("#EXTINF") || l.startsWith("#EXT-X-TARGETDURATION")) break;
        }
        return parseMediaPlaylist(lines, uri.toString());
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> map = new HashMap<>();
        int colon = line.indexOf(':');
        if (colon < 0) return map;
        Matcher matcher = ATTRIBUTE.matcher(line.substring(colon + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) value = value.substring(1, value.length() - 1);
            map.put(matcher.group(1), value);
        }
        return map;
    }

    private static int parseIntOr(@Nullable String value, int defaultValue) {
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static HlsMultivariantPlaylist parseMultivariant(List<String> lines, String baseUri) throws ParserException {
        List<HlsMultivariantPlaylist.Variant> variants = new ArrayList<>();
        List<HlsMultivariantPlaylist.Rendition> videos = new ArrayList<>();
        List<HlsMultivariantPlaylist.Rendition> audios = new ArrayList<>();
        List<HlsMultivariantPlaylist.Rendition> subtitles = new ArrayList<>();
        List<HlsMultivariantPlaylist.Rendition> captions = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        boolean independentSegments = false;
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#")) tags.add(line);
            if (line.equals("#EXT-X-INDEPENDENT-SEGMENTS")) independentSegments = true;
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                Map<String, String> attrs = attributes(line);
                String uriLine = null;
                while (++i < lines.size()) {
                    if (!lines.get(i).startsWith("#")) {
                        uriLine = lines.get(i);
                        break;
                    }
                }
                if (uriLine == null) throw ParserException.createForMalformedManifest("Variant without URI", null);
                int peakBitrate = parseIntOr(attrs.get("BANDWIDTH"), Format.NO_VALUE);
                int averageBitrate = parseIntOr(attrs.get("AVERAGE-BANDWIDTH"), Format.NO_VALUE);
                String codecs = attrs.get("CODECS");
                int width = Format.NO_VALUE;
                int height = Format.NO_VALUE;
                String resolution = attrs.get("RESOLUTION");
                if (resolution != null && resolution.contains("x")) {
                    String[] wh = resolution.split("x");
                    width = parseIntOr(wh[0], Format.NO_VALUE);
                    height = parseIntOr(wh[1], Format.NO_VALUE);
                }
                float frameRate = attrs.containsKey("FRAME-RATE") ? Float.parseFloat(attrs.get("FRAME-RATE")) : Format.NO_VALUE;
                Format format = new Format.Builder().setId(Integer.toString(variants.size()))
                        .setContainerMimeType(MimeTypes.APPLICATION_M3U8).setCodecs(codecs).setAverageBitrate(averageBitrate)
                        .setPeakBitrate(peakBitrate).setWidth(width).setHeight(height).setFrameRate(frameRate).build();
                variants.add(new HlsMultivariantPlaylist.Variant(UriUtil.resolveToUri(baseUri, uriLine), format,
                        attrs.get("VIDEO"), attrs.get("AUDIO"), attrs.get("SUBTITLES"), attrs.get("CLOSED-CAPTIONS")));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attrs = attributes(line);
                String type = attrs.get("TYPE");
                String groupId = attrs.get("GROUP-ID");
                String name = attrs.get("NAME");
                String uri = attrs.get("URI");
                int selectionFlags = ("YES".equals(attrs.get("DEFAULT")) ? 1 : 0) | ("YES".equals(attrs.get("FORCED")) ? 2 : 0)
                        | ("YES".equals(attrs.get("AUTOSELECT")) ? 4 : 0);
                Format.Builder builder = new Format.Builder().setId(groupId + ":" + name).setLabel(name)
                        .setContainerMimeType(MimeTypes.APPLICATION_M3U8).setSelectionFlags(selectionFlags)
                        .setLanguage(attrs.get("LANGUAGE"));
                Uri url = uri == null ? null : UriUtil.resolveToUri(baseUri, uri);
                if ("AUDIO".equals(type)) {
                    String channels = attrs.get("CHANNELS");
                    if (channels != null) builder.setChannelCount(parseIntOr(channels.split("/")[0], Format.NO_VALUE));
                    audios.add(new HlsMultivariantPlaylist.Rendition(url, builder.build(), groupId, name));
                } else if ("SUBTITLES".equals(type)) {
                    subtitles.add(new HlsMultivariantPlaylist.Rendition(url, builder.setSampleMimeType(MimeTypes.TEXT_VTT).build(), groupId, name));
                } else if ("VIDEO".equals(type)) {
                    videos.add(new HlsMultivariantPlaylist.Rendition(url, builder.build(), groupId, name));
                } else if ("CLOSED-CAPTIONS".equals(type)) {
                    // Always CEA-608 in this stub; Media3 picks CEA-708 when INSTREAM-ID names a
                    // SERVICE channel rather than a CC channel.
                    captions.add(new HlsMultivariantPlaylist.Rendition(url, builder.setSampleMimeType(MimeTypes.APPLICATION_CEA608).build(), groupId, name));
                }
            }
        }
        return new HlsMultivariantPlaylist(baseUri, tags, variants, videos, audios, subtitles, captions, independentSegments);
    }

    /**
     * Unlike Media3, this stub reads none of EXT-X-KEY, EXT-X-BYTERANGE, EXT-X-DISCONTINUITY,
     * EXT-X-MAP or EXT-X-DEFINE, so segments carry no encryption, byte ranges, discontinuities or
     * initialization segment.
     */
    private static HlsMediaPlaylist parseMediaPlaylist(List<String> lines, String baseUri) throws ParserException {
        int playlistType = HlsMediaPlaylist.PLAYLIST_TYPE_UNKNOWN;
        long mediaSequence = 0;
        long targetDurationUs = C.TIME_UNSET;
        long startOffsetUs = C.TIME_UNSET;
        long programDateTimeUs = C.TIME_UNSET;
        boolean hasEndTag = false;
        boolean independentSegments = false;
        long segmentDurationUs = 0;
        long relativeStartTimeUs = 0;
        List<String> tags = new ArrayList<>();
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#")) {
                tags.add(line);
                String value = line.contains(":") ? line.substring(line.indexOf(':') + 1) : "";
                if (line.startsWith("#EXT-X-PLAYLIST-TYPE")) {
                    playlistType = "VOD".equals(value) ? HlsMediaPlaylist.PLAYLIST_TYPE_VOD
                            : "EVENT".equals(value) ? HlsMediaPlaylist.PLAYLIST_TYPE_EVENT : HlsMediaPlaylist.PLAYLIST_TYPE_UNKNOWN;
                } else if (line.startsWith("#EXT-X-TARGETDURATION")) {
                    targetDurationUs = Long.parseLong(value.trim()) * C.MICROS_PER_SECOND;
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                    mediaSequence = Long.parseLong(value.trim());
                } else if (line.startsWith("#EXT-X-START")) {
                    String offset = attributes(line).get("TIME-OFFSET");
                    if (offset != null) startOffsetUs = (long) (Double.parseDouble(offset) * C.MICROS_PER_SECOND);
                } else if (line.startsWith("#EXTINF")) {
                    String duration = value.contains(",") ? value.substring(0, value.indexOf(',')) : value;
                    segmentDurationUs = (long) (Double.parseDouble(duration.trim()) * C.MICROS_PER_SECOND);
                } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME") && programDateTimeUs == C.TIME_UNSET) {
                    programDateTimeUs = Util.msToUs(Util.parseXsDateTime(value.trim())) - relativeStartTimeUs;
                } else if (line.equals("#EXT-X-ENDLIST")) {
                    hasEndTag = true;
                } else if (line.equals("#EXT-X-INDEPENDENT-SEGMENTS")) {
                    independentSegments = true;
                }
            } else {
                segments.add(new HlsMediaPlaylist.Segment(line, segmentDurationUs, relativeStartTimeUs));
                relativeStartTimeUs += segmentDurationUs;
                segmentDurationUs = 0;
            }
        }
        return new HlsMediaPlaylist(playlistType, baseUri, tags, startOffsetUs, programDateTimeUs,
                programDateTimeUs != C.TIME_UNSET, mediaSequence, targetDurationUs, independentSegments, hasEndTag, segments);
    }
}
