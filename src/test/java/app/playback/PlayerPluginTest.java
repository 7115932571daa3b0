package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;

import com.example.tvs.DartSide;
import com.example.tvs.MainActivity;
import com.example.tvs.RtmpServer;
import com.example.tvs.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.android.protocol.LoadReply;
import io.flutter.plugin.common.StandardMessageCodec;
import app.android.protocol.PlayerSnapshot;

@RunWith(RobolectricTestRunner.class)
public class PlayerPluginTest {
    /**
     * Channel names are this prefix, the API and method names, and for per-player channels "."
     * plus the player id.
     */
    private static final String API = "dev.flutter.pigeon.yl_player_android.";
    private final List<String> sent = new ArrayList<>();
    private DartSide dart;
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private String files;
    private String player;

    @Before
    public void start() {
        // The holder is static and outlives a test; clearing it keeps an earlier test's engine
        // from carrying over into this one.
        com.example.tvs.FlutterEngineHolder.engine = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        files = activity.getFilesDir().getPath();
        // Every message sent to Dart is recorded in sent, which the waits below search.
        dart = new DartSide(activity.getFlutterEngine().getDartExecutor(), sent::add);
    }

    private Object call(String method, String arguments) {
        // Before open has replied with a snapshot, player is null and the channel ends in "null".
        return dart.pigeon(API + "AndroidPlayerHostApi." + method + "." + player, (List<?>) DartSide.pigeonValue(DartSide.parse(arguments)));
    }

    private Object session(String method, String id) {
        return call(method, "[{\"AndroidSessionCommand\": [\"" + id + "\"]}]");
    }

    private Object open(int version) {
        Object r = dart.pigeon(API + "AndroidPlayerManagerApi.open", (List<?>) DartSide.pigeonValue(DartSide.parse("[{\"AndroidCreateRequest\": [" + version
                + ", {\"AndroidPlayerOptionsMessage\": [{\"AndroidDecoderPolicy\": \"SYSTEM_DEFAULT\"}, {\"AudioPolicy\": \"PLUGIN_MANAGED_MEDIA_PLAYBACK\"}, 250]}]}]")));
        // Only a snapshot reply sets player, so a refused open, such as open(6), leaves the
        // earlier id in place.
        if (first(r) instanceof PlayerSnapshot) player = ((PlayerSnapshot) first(r)).playerId;
        return r;
    }

    private Object load(String file) {
        return load("FILE", file, "ON_DEMAND", "FLV", "null", "null");
    }

    /** Attaches, then loads the source (its network policy and DRM config as JSON) without autoplay; the reply. */
    private Object load(String kind, String locator, String mode, String container, String policy, String drm) {
        // attach must answer [null] before load; the load asks for no autoplay (false), so play is
        // sent separately.
        assertEquals(Collections.singletonList(null), call("attach", "[]"));
        // The reply's first element is a LoadReply on success, or an error code string such as
        // "session.stale".
        return first(call("load", "[{\"AndroidLoadRequest\": [\"l1\", {\"AndroidSourceMessage\": [{\"AndroidSourceKind\": \"" + kind + "\"}, \"" + locator
                + "\", {\"PlaybackMode\": \"" + mode + "\"}, {\"ContainerFormat\": \"" + container + "\"}, null, " + policy + ", " + drm + "]}, "
                + "{\"LoadOptionsMessage\": [false, null, {\"BufferStrategy\": [{\"BufferKind\": \"PLATFORM_DEFAULT\"}, null, null, null]}, null, null]}]}]"));
    }

    private static Object first(Object reply) {
        return ((List<?>) reply).get(0);
    }

    /** The statuses of the states sent to Dart, each once in a row. */
    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        for (String line : sent) {
            Matcher status = Pattern.compile("onState\\." + player + " .*?status=(\\w+)").matcher(line);
            // Repeats in a row collapse: LOADING, LOADING, PLAYING gives [LOADING, PLAYING].
            if (status.find() && (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(status.group(1)))) {
                statuses.add(status.group(1));
            }
        }
        return statuses;
    }

    private boolean sentLine(String channel, String... parts) {
        // A bare method name means the player's Flutter API; a name with a dot names its own API,
        // as in "AndroidDrmFlutterApi.onProtectedFrame".
        String api = channel.contains(".") ? channel : "AndroidPlayerFlutterApi." + channel;
        // "<- " marks lines sent to Dart; the space after the player id keeps player 1 from
        // matching player 10.
        return sent.stream().anyMatch(line -> line.startsWith("<- " + API + api + "." + player + " ")
                && java.util.Arrays.stream(parts).allMatch(line::contains));
    }

    /**
     * Runs the main looper, its clock stepping by step ms, with the app's own threads running on, until done holds;
     * false if it did not within 5 s.
     */
    private static boolean await(long step, BooleanSupplier done) throws InterruptedException {
        // The 5 s limit is wall-clock time while the looper's clock moves step ms per pass; the 10
        // ms sleep lets the app's background threads run. A step of 0 only runs tasks already due.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            waitMs(step);
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /** Waits (await) until Dart has been sent a message on channel that holds all the parts. */
    private boolean awaitSent(long step, String channel, String... parts) throws InterruptedException {
        return await(step, () -> sentLine(channel, parts));
    }

    /** The last position that Dart was sent, or -1. */
    private long position() {
        long position = -1;
        for (String line : sent) {
            // Any message of this player that carries a position counts, full states and deltas
            // alike.
            Matcher at = Pattern.compile("\\." + player + " .*?positionMs=(\\d+)").matcher(line);
            if (at.find()) position = Long.parseLong(at.group(1));
        }
        return position;
    }

    /** Waits (await, in steps of 100 ms) until Dart's position passes ms. */
    private boolean awaitPositionOver(long ms) throws InterruptedException {
        return await(100, () -> position() > ms);
    }

    private static void waitMs(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The device's software AAC decoder, without which Media3 cannot play the clip. */
    private static void aacDecoder() {
        // "hardware" false makes this a software decoder, so only Media3 software decoding is
        // available for the clip.
        Start.addCodec(Map.of("name", "c2.android.aac.decoder", "mime", "audio/mp4a-latm", "hardware", false));
    }

    private static void tag(ByteArrayOutputStream out, int type, int ms, int... data) {
        // An 11-byte FLV tag header: type, 24-bit data size, 24-bit timestamp in ms, a zero
        // extended-timestamp byte and a zero stream id. Sizes and times must stay under 2^24.
        int[] head = {type, data.length >> 16, data.length >> 8 & 0xff, data.length & 0xff, ms >> 16, ms >> 8 & 0xff, ms & 0xff, 0, 0, 0, 0};
        for (int b : head) out.write(b);
        for (int b : data) out.write(b);
        // + binds before >>, and >> before &, so this writes 11 + data.length as a 32-bit
        // big-endian previous-tag size; a 4-byte body gives 15.
        for (int shift = 24; shift >= 0; shift -= 8) out.write(11 + data.length >> shift & 0xff);
    }

    /**
     * An FLV file of 40 AAC frames. With adts it is also an ID3v2 tag whose body holds the FLV tags, followed by the
     * same audio as ADTS frames inside a last FLV tag of an unknown type: Media3 reads it as FLV, the FFmpeg
     * stand-in (which reads only elementary ADTS or MPEG audio) as ADTS.
     */
    private String flv(boolean adts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // an ID3v2 tag of 1024 bytes whose version and size bytes read in FLV as audio flags and a data offset of 8
        out.write(adts ? new byte[] {'I', 'D', '3', 4, 4, 0, 0, 0, 8, 0, 0, 0} : new byte[] {'F', 'L', 'V', 1, 1, 0, 0, 0, 9, 0, 0, 0, 0});
        tag(out, 8, 0, 0xaf, 0x00, 0x12, 0x10);
        // One AAC frame every 23 ms, about 1024 samples at 44.1 kHz; the last starts at 897 ms.
        for (int i = 0; i < 40; i++) tag(out, 8, i * 23, 0xaf, 0x01, 0x21, 0x10, 0x04, 0x60, 0x8c, 0x1c);
        if (adts) {
            // Sized so the ADTS frames begin at byte 1034, right after the ID3 tag's 10-byte
            // header and 1024-byte body. Here out holds 12 + 19 + 40 * 23 = 951 bytes, so the tag
            // header is followed by 72 zero bytes, then 40 frames of 13 bytes.
            int[] data = new int[1034 - out.size() - 11 + 40 * 13];
            for (int at = data.length - 40 * 13; at < data.length; at += 13) {
                // Each ADTS frame carries the same six payload bytes as the FLV audio frames
                // above.
                System.arraycopy(new int[] {0xff, 0xf1, 0x50, 0x80, 0x01, 0xbf, 0xfc, 0x21, 0x10, 0x04, 0x60, 0x8c, 0x1c}, 0, data, at, 13);
            }
            tag(out, 0x0f, 0, data);
        }
        File file = new File(files, "clip.flv");
        Files.write(file.toPath(), out.toByteArray());
        return file.getPath();
    }

    /** Opens a player on a device with an AAC decoder, loads the FLV clip and plays it. */
    private void playClip() throws Exception {
        aacDecoder();
        open(7);
        load(flv(false));
        // One second of looper time for the load to settle before play is sent.
        waitMs(1000);
        session("play", "a1-s1");
    }

    @Test
    public void openAnswersProtocol7AndServesThePlayerChannels() {
        // Only version 7 is served; open(6) is refused with an error code instead of a snapshot.
        assertEquals("policy.unsupported_version", first(open(6)));
        assertEquals(7, ((PlayerSnapshot) first(open(7))).protocolVersion);
        assertEquals(Collections.singletonList(null), call("attach", "[]"));
    }

    @Test
    public void loadPlaysPausesAndStops() throws Exception {
        aacDecoder();
        open(7);
        LoadReply reply = (LoadReply) load(flv(false));
        assertEquals("l1 a1-s1", reply.loadRequestId + " " + reply.sessionId);
        waitMs(1000);
        // Without autoplay the session stays LOADING until play arrives.
        assertEquals(List.of("LOADING"), statuses());
        session("play", "a1-s1");
        assertTrue(awaitSent(0, "onState", "status=PLAYING"));
        session("pause", "a1-s1");
        assertTrue(awaitSent(0, "onState", "status=PAUSED"));
        assertEquals(Collections.singletonList(null), call("stop", "[]"));
        assertTrue(awaitSent(0, "onState", "status=IDLE"));
        // stopped, the session takes no more commands
        assertEquals("session.stale", first(session("play", "a1-s1")));
    }

    @Test
    public void playAfterTheAppComesBackPlaysAgain() throws Exception {
        playClip();
        assertTrue(awaitSent(0, "onState", "status=PLAYING"));
        controller.pause().stop();
        // 20 is ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, which the app receives when its UI is
        // no longer visible.
        RuntimeEnvironment.getApplication().onTrimMemory(20);
        assertTrue(awaitSent(0, "onState", "status=PAUSED"));
        controller.restart().resume();
        // Cleared so that the PLAYING found next must come after the return, not the one sent
        // before it.
        sent.clear();
        assertEquals(Collections.singletonList(null), session("play", "a1-s1"));
        assertTrue(awaitSent(100, "onState", "status=PLAYING"));
    }

    @Test
    public void playAfterPauseResumesWherePaused() throws Exception {
        playClip();
        assertTrue(awaitPositionOver(200));
        session("pause", "a1-s1");
        assertTrue(awaitSent(0, "onState", "status=PAUSED"));
        long paused = position();
        waitMs(500);
        // While paused the position must not move over 500 ms of looper time.
        assertEquals(paused, position());
        session("play", "a1-s1");
        assertTrue(awaitPositionOver(paused));
    }

    @Test
    public void fileEndsCompletedAtItsDuration() throws Exception {
        playClip();
        assertTrue(awaitSent(100, "onState", "status=COMPLETED"));
        Matcher end = Pattern.compile("status=COMPLETED.*?positionMs=(\\d+), durationMs=(\\d+)").matcher(String.join("\n", sent));
        assertTrue(end.find());
        // The COMPLETED state reports a position equal to its duration, and no later position goes
        // past it.
        assertEquals(end.group(2), end.group(1));
        assertTrue(position() <= Long.parseLong(end.group(2)));
    }

    @Test
    public void commandsCheckTheirSessionAndSeekMovesThePosition() throws Exception {
        playClip();
        waitMs(500);
        // The trailing comma keeps "positionMs=5000" or similar from matching 500.
        assertTrue(awaitSent(0, "onStateDelta", "positionMs=500,"));
        assertEquals(Collections.singletonList(null), call("seekTo", "[{\"AndroidSeekCommand\": [\"a1-s1\", 300]}]"));
        // An unknown session id is answered "session.stale", while the valid one keeps working.
        assertEquals("session.stale", first(session("pause", "a9-s9")));
        assertEquals("policy.unsupported", first(call("setLivePlaybackMode", "[{\"LivePlaybackModeCommand\": [\"a1-s1\", 1, {\"LivePlaybackMode\": \"SMOOTH_PLAYBACK\"}]}]")));
        // the seek's position, not the 500 reached before it
        assertTrue(awaitSent(100, "onStateDelta", "positionMs=300,"));
    }

    @Test
    public void mediaThreeDecoderFailureSwitchesToTheFfmpegEngine() throws Exception {
        // no AAC decoder on the device
        open(7);
        // No aacDecoder() call here, so Media3 cannot decode and the load goes on with the
        // fallback engine.
        assertTrue(load(flv(true)) instanceof LoadReply);
        assertTrue(awaitSent(0, "onEngineChanged", "previousEngine=MEDIA3, engine=MANAGED_FALLBACK"));
        // READY, or PAUSED when the replayed pause follows it at once
        assertTrue(awaitSent(0, "onState", "id=ffmpeg-audio-0", "engine=MANAGED_FALLBACK"));
    }

    @Test
    public void softwareVideoDecoderPlaysWhenHardwareIsNotRequired() throws Exception {
        aacDecoder();
        // The open's SYSTEM_DEFAULT decoder policy lets a software video decoder play without a
        // refusal.
        Start.addCodec(Map.of("name", "c2.android.avc.decoder", "mime", "video/avc", "hardware", false));
        // the clip's audio with a 320x240 AVC track beside it: its config tag (one SPS), then a key frame with each audio frame
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
        tag(out, 8, 0, 0xaf, 0x00, 0x12, 0x10);
        tag(out, 9, 0, 0x17, 0x00, 0, 0, 0, 0x01, 0x42, 0xc0, 0x0d, 0xff, 0xe1, 0x00, 0x08, 0x67, 0x42, 0xc0, 0x0d, 0xf4, 0x0a, 0x0f, 0xc8);
        for (int i = 0; i < 40; i++) {
            tag(out, 8, i * 23, 0xaf, 0x01, 0x21, 0x10, 0x04, 0x60, 0x8c, 0x1c);
            // Each video key frame shares the timestamp of the audio frame beside it.
            tag(out, 9, i * 23, 0x17, 0x01, 0, 0, 0, 0, 0, 0, 1, 0x65);
        }
        File file = new File(files, "video.flv");
        Files.write(file.toPath(), out.toByteArray());
        open(7);
        load(file.getPath());
        waitMs(1000);
        session("play", "a1-s1");
        assertTrue(awaitSent(0, "onState", "status=PLAYING", "engine=MEDIA3"));
        assertTrue(sent.stream().noneMatch(line -> line.contains("onPlaybackFailed")));
    }

    @Test
    public void ffmpegEnginePlaysAndPausesOnItsAudioClock() throws Exception {
        open(7);
        load(flv(true));
        assertTrue(awaitSent(0, "onState", "engine=MANAGED_FALLBACK"));
        session("play", "a1-s1");
        assertTrue(awaitSent(0, "onState", "status=PLAYING"));
        // the clock follows the audio played: 40 frames of 1024 samples at 44.1 kHz, to the end
        assertTrue(awaitSent(0, "onState", "status=COMPLETED", "positionMs=928,"));
        session("pause", "a1-s1");
        assertTrue(awaitSent(0, "onState", "status=PAUSED", "positionMs=928,"));
        waitMs(1000);
        // After 1 s of looper time the last message still carries 928, so the paused clock has not
        // moved.
        assertTrue(sent.get(sent.size() - 1).contains("positionMs=928,"));
    }

    @Test
    public void loadRefusesAManagedNetworkPolicyMissingAFieldAndASchemeItCannotLoad() {
        open(7);
        assertEquals("source.invalid_configuration", load("NETWORK", "http://localhost:1/clip.flv", "ON_DEMAND", "FLV",
                "{\"NetworkPolicy\": [{\"NetworkPolicyKind\": \"MANAGED\"}, 1000, 1000, null, 0, 100, 5]}", "null"));
        // gopher is outside http, https, rtmp and rtmps, so the load is refused before any
        // connection is attempted.
        assertEquals("network.protocol_unsupported", load("NETWORK", "gopher://localhost:1/a.m3u8", "ON_DEMAND", "HLS", "null", "null"));
    }

    /**
     * An FLV file of ms of H.264 (a 320x240 SPS, a keyframe every 200 ms) and AAC (every 100 ms), with the
     * device's decoders for both.
     */
    private File videoFlv(int ms) throws Exception {
        aacDecoder();
        Start.addCodec(Map.of("name", "c2.vendor.avc.decoder", "mime", "video/avc"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
        tag(out, 9, 0, 0x17, 0, 0, 0, 0, 1, 0x42, 0xc0, 0x1f, 0xff, 0xe1, 0, 8, 0x67, 0x42, 0xc0, 0x1f, 0xda, 0x05, 0x07, 0xe4,
                1, 0, 4, 0x68, 0xce, 0x3c, 0x80);
        tag(out, 8, 0, 0xaf, 0x00, 0x12, 0x10);
        // An audio tag every 100 ms and a video key frame every 200 ms, so videoFlv(20000) writes
        // 200 audio and 100 video tags.
        for (int at = 0; at < ms; at += 100) {
            if (at % 200 == 0) tag(out, 9, at, 0x17, 1, 0, 0, 0, 0, 0, 0, 5, 0x65, 0x88, 0x84, 0x00, 0x33);
            tag(out, 8, at, 0xaf, 0x01, 0x21, 0x10, 0x04, 0x60, 0x8c, 0x1c);
        }
        File file = new File(files, "video.flv");
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    @Test
    public void firstFrameOnTheTextureIsSentToDart() throws Exception {
        File video = videoFlv(20000);
        open(7);
        load(video.getPath());
        session("play", "a1-s1");
        assertTrue(awaitSent(100, "onFirstFrame"));
        assertTrue(sent.stream().anyMatch(line -> line.matches(".*timeToFirstFrameMs=\\d+.*")));
        // the first-frame watchdog (a 10 s read timeout) stays quiet
        assertTrue(awaitPositionOver(11000));
        assertTrue(!sentLine("onPlaybackFailed"));
    }

    /**
     * Serves file once over HTTP on this machine: its length, and of its body an eighth, then (once more is counted
     * down) up to three quarters, where the body stalls.
     */
    private static int stallingServer(File file, CountDownLatch more) throws Exception {
        ServerSocket server = new ServerSocket(0);
        RtmpServer.daemon(() -> {
            try (Socket client = server.accept()) {
                byte[] body = Files.readAllBytes(file.toPath());
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/x-flv\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("US-ASCII"));
                // For an 8000-byte body, 1000 bytes go first and 5000 more after the latch; the
                // last 2000 are never sent, while Content-Length still promises them.
                out.write(body, 0, body.length / 8);
                out.flush();
                more.await();
                out.write(body, body.length / 8, body.length * 3 / 4 - body.length / 8);
                out.flush();
                // The socket stays open so the client waits for the rest instead of seeing the
                // stream end.
                Thread.sleep(Long.MAX_VALUE);
            }
            return null;
        });
        return server.getLocalPort();
    }

    @Test
    public void stalledBodyShowsBuffering() throws Exception {
        CountDownLatch more = new CountDownLatch(1);
        int port = stallingServer(videoFlv(8000), more);
        open(7);
        load("NETWORK", "http://localhost:" + port + "/video.flv", "ON_DEMAND", "FLV", "null", "null");
        session("play", "a1-s1");
        // the rest comes once the session plays, so that it sees the player become ready
        Thread.sleep(500);
        more.countDown();
        assertTrue(awaitSent(100, "onState", "status=PLAYING"));
        // Cleared so that the BUFFERING found must follow PLAYING, when the body stalls at three
        // quarters.
        sent.clear();
        assertTrue(awaitSent(100, "onState", "status=BUFFERING"));
    }

    private void loadRtmp(int port) {
        assertTrue(load("NETWORK", "rtmp://localhost:" + port + "/live/clip", "LIVE", "FLV", "null", "null") instanceof LoadReply);
    }

    @Test
    public void rtmpLiveStreamPlays() throws Exception {
        int port = RtmpServer.serve(0, videoFlv(3000));
        open(7);
        loadRtmp(port);
        session("play", "a1-s1");
        // Width and height come from the 320x240 SPS in videoFlv.
        assertTrue(awaitSent(100, "onState", "status=PLAYING", "isLive=true", "width=320.0, height=240.0"));
    }

    /**
     * Opens a player and loads a protected DASH manifest (its DRM config given as [cbcs, timeoutMs]) from files: one
     * video representation whose init segment carries a Widevine pssh box; the device has a secure AVC decoder. Dart
     * answers the license exchange with license, in which "${request.licenseId}" is the request's own id.
     */
    private Object protectedLoad(String drm, String license) throws Exception {
        Start.addCodec(Map.of("name", "c2.vendor.avc.decoder.secure", "mime", "video/avc", "secure", true));
        ByteArrayOutputStream init = new ByteArrayOutputStream();
        // A 44-byte moov box holding one 36-byte pssh box: 8 header bytes, 4 of version and flags,
        // the 16-byte system id, a 4-byte data size of 4 and 4 data bytes.
        init.write(new byte[] {0, 0, 0, 44, 'm', 'o', 'o', 'v', 0, 0, 0, 36, 'p', 's', 's', 'h', 0, 0, 0, 0});
        init.write(java.util.HexFormat.of().parseHex("edef8ba979d64acea3c827dcd51d21ed" + "00000004" + "08011200"));
        Files.write(new File(files, "vinit.mp4").toPath(), init.toByteArray());
        File mpd = new File(files, "drm.mpd");
        Files.writeString(mpd.toPath(), "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT10S\" minBufferTime=\"PT2S\">"
                + "<Period id=\"0\" start=\"PT0S\"><AdaptationSet id=\"1\" contentType=\"video\" mimeType=\"video/mp4\"><Representation id=\"v1\" "
                + "codecs=\"avc1.64001f\" bandwidth=\"2000000\" width=\"1280\" height=\"720\"><SegmentTemplate timescale=\"1000\" duration=\"2000\" "
                + "initialization=\"vinit.mp4\" media=\"v$Number$.m4s\" startNumber=\"1\"/></Representation></AdaptationSet></Period></MPD>");
        // a protected source is a network DASH manifest: the files are served on this machine
        int port = Start.serve(0, new File(files));
        open(7);
        // The answer is registered before load because the license exchange takes place during the
        // load.
        dart.answer(API + "AndroidDrmFlutterApi.exchangeLicense." + player, DartSide.parse(license));
        return load("NETWORK", "http://localhost:" + port + "/" + mpd.getName(), "ON_DEMAND", "DASH", "null", "{\"AndroidDrmConfigMessage\": " + drm + "}");
    }

    @Test
    public void protectedLoadGetsItsLicenseFromDartAndRepliesWithAProtectedSurface() throws Exception {
        LoadReply reply = (LoadReply) protectedLoad("[false, 5000]", "[{\"AndroidDrmLicenseReply\": [\"${request.licenseId}\", {\"base64\": \"AQID\"}, null]}]");
        // The first player, first surface and first generation all take id 1.
        assertEquals("AndroidProtectedSurfaceMessage(playerId=1, surfaceId=1, sessionId=a1-s1, generation=1)", String.valueOf(reply.protectedSurface));
        assertTrue(sent.stream().anyMatch(line -> line.contains("exchangeLicense") && line.contains("loadRequestId=l1")));
        // while it plays, Dart shows the surface in a protected platform view (its params in the standard codec): the
        // first frame rendered to the view's surface is acknowledged to Dart
        session("play", "a1-s1");
        ByteBuffer params = StandardMessageCodec.INSTANCE.encodeMessage(Map.of("playerId", 1, "surfaceId", 1, "generation", 1, "sessionId", "a1-s1"));
        // encodeMessage leaves the position at the end, so position() is the encoded length;
        // rewind before copying it out.
        byte[] bytes = new byte[params.position()];
        params.rewind().get(bytes);
        // The view id 7 given here is the one the frame acknowledgement must carry.
        assertNull(dart.call("flutter/platform_views", "create", Map.of("id", 7, "viewType", "yl_player_android/protected_video", "params", bytes)).error);
        assertTrue(awaitSent(100, "AndroidDrmFlutterApi.onProtectedFrame", "viewId=7", "revision=1, attached=true"));
    }

    @Test
    public void licenseDeniedByDartFailsTheProtectedLoad() throws Exception {
        // The load's reply is the failure code that Dart's license reply gave.
        assertEquals("drm.license_denied", protectedLoad("[false, 1000]", "[{\"AndroidDrmLicenseReply\": [\"${request.licenseId}\", null, \"drm.license_denied\"]}]"));
    }

    @Test
    public void audioFocusLossPausesAndItsReturnPlaysAgain() throws Exception {
        playClip();
        assertTrue(awaitSent(0, "onState", "status=PLAYING"));
        // The listener is the one from the last audio focus request that the player made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(awaitSent(0, "onState", "status=PAUSED"));
        sent.clear();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(awaitSent(100, "onState", "status=PLAYING"));
    }

    @Test
    public void engineDetachReleasesTheOpenPlayers() throws Exception {
        playClip();
        assertTrue(awaitSent(0, "onState", "status=PLAYING"));
        sent.clear();
        controller.get().getFlutterEngine().getPlugins().remove(BelteZoPlugin.class);
        // Once the plugin is removed, its channels have no handler.
        assertEquals("no handler", session("play", "a1-s1"));
        // the player is released, then its audio focus given up
        ShadowAudioManager audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
        assertTrue(await(100, () -> audio.getLastAbandonedAudioFocusRequest() != null));
        // Nothing at all is sent to Dart after the detach, not even the release of the player.
        assertEquals(List.of(), sent);
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pump(Socket from, Socket to) {
        RtmpServer.daemon(() -> {
            // Closing both sockets when either direction ends also stops the pump running the
            // other way.
            try (from; to) {
                return from.getInputStream().transferTo(to.getOutputStream());
            }
        });
    }

    /** Forwards the connections to a port of this machine to port; the first is cut once drop is counted down. */
    private static int droppingProxy(int port, CountDownLatch drop) throws Exception {
        ServerSocket server = new ServerSocket(0);
        RtmpServer.daemon(() -> {
            // Only the first connection is cut; later ones, such as a reconnect, pass through
            // untouched.
            for (boolean first = true; ; first = false) {
                Socket client = server.accept();
                Socket upstream = new Socket("localhost", port);
                pump(client, upstream);
                pump(upstream, client);
                if (first) {
                    drop.await();
                    client.close();
                }
            }
        });
        return server.getLocalPort();
    }

    @Test
    public void rtmpStreamPlaysAgainAfterADrop() throws Exception {
        CountDownLatch drop = new CountDownLatch(1);
        int port = droppingProxy(RtmpServer.serve(0, videoFlv(3000)), drop);
        open(7);
        loadRtmp(port);
        session("play", "a1-s1");
        assertTrue(awaitSent(100, "onState", "status=PLAYING"));
        drop.countDown();
        assertTrue(awaitSent(100, "onRetryScheduled"));
        // Cleared so that the PLAYING found must come after the retry, not the one before the
        // drop.
        sent.clear();
        assertTrue(awaitSent(100, "onState", "status=PLAYING"));
    }

    @Test
    public void disposeRemovesThePlayerChannels() throws Exception {
        aacDecoder();
        open(7);
        load(flv(false));
        assertEquals(Collections.singletonList(null), call("dispose", "[]"));
        waitMs(100);
        // After dispose the player's channels are removed, so session and player calls both find
        // no handler.
        assertEquals("no handler", session("play", "a1-s1"));
        assertEquals("no handler", call("attach", "[]"));
    }
}
