/*
 * Reads the script file line by line, fills in ${player}, ${cache} and ${files}, and splits each
 * line into a command word and its arguments. It then dispatches on that word. After every line it
 * idles the main looper and calls pages, so whatever the line set off is launched and reported
 * before the next line runs. The pages list is the state that run, pages, js and top share: pages
 * appends each of the app's own activities that gets started, js answers the newest one's pending
 * WebView callback, and back goes to that newest page. serve and addCodec are static helpers that
 * set up a local HTTP file server and a decoder in Robolectric's codec list.
 */
package com.example.tvs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start: launches MainActivity and runs a script of Dart-side calls against it, printing
 * each reply and each message that the app sends to Dart. Run it with
 * {@code mvn -q test -Dtest=Start -Dscript=FILE}; the README gives the script's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        // A null, empty or $-prefixed -Dscript value stops the run before any activity is built.
        if (script == null || script.isEmpty() || script.startsWith("$")) {
            throw new IllegalArgumentException("give the script with -Dscript=FILE");
        }
        // Any value of -Dlog, even an empty one, routes android.util.Log output through ShadowLog
        // to standard out.
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        // setup() takes the activity through create, start, postCreate, resume and visible; main
        // is kept for the lifecycle commands below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        DartSide dart = new DartSide(activity.getFlutterEngine().getDartExecutor(), System.out::println);
        // Holds the player id last found in a pigeon reply; until one is found, ${player} becomes
        // the empty string.
        String player = "";
        for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
            // Placeholders are replaced before the comment and empty checks and before splitting,
            // so a substituted directory path that contains whitespace is split into several
            // words.
            line = line.trim().replace("${player}", player).replace("${cache}", activity.getCacheDir().getPath()).replace("${files}", activity.getFilesDir().getPath());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 4 keeps everything after the third word as one string: "call chan
            // method [1, 2]" gives [call, chan, method, "[1, 2]"]. Commands whose argument starts
            // at the third word (pigeon, answer, file) split again with a limit of 3.
            String[] words = line.split("\\s+", 4);
            switch (words[0]) {
                case "call":
                    // With no fourth word the method is called with a null argument; a line with
                    // fewer than three words throws ArrayIndexOutOfBoundsException.
                    System.out.println("  " + dart.call(words[1], words[2], words.length > 3 ? DartSide.parse(words[3]) : null));
                    break;
                case "pigeon": {
                    // Everything after the second word must parse to a List; the reply is turned
                    // into text once and reused for the id search below.
                    String shown = DartSide.show(dart.pigeon(words[1], (List<?>) DartSide.parse(line.split("\\s+", 3)[2])));
                    System.out.println("  " + shown);
                    // An opened player's id stands in later lines as ${player}.
                    Matcher opened = Pattern.compile("^\\[PlayerSnapshot\\(.*?playerId=([^,]+)").matcher(shown);
                    // For a shown reply "[PlayerSnapshot(playerId=p1, state=...)]" the group is
                    // "p1"; a reply that does not begin that way keeps the previous id.
                    player = opened.find() ? opened.group(1) : player;
                    break;
                }
                case "answer":
                    // A bare "answer name" passes DartSide.NO_REPLY in place of a parsed value;
                    // otherwise the value is everything after the second word.
                    dart.answer(words[1], words.length > 2 ? DartSide.parse(line.split("\\s+", 3)[2]) : DartSide.NO_REPLY);
                    break;
                case "wait":
                    // The clock moves in 10 ms steps with a little real time for the app's own threads (loads, decoders).
                    for (long left = Long.parseLong(words[1]); left > 0; left -= 10) {
                        // For "wait 25" the loop idles 10, 10 and then min(10, 5) = 5 ms of looper
                        // time, sleeping 5 ms of real time after each step, 15 ms in all; a zero
                        // or negative count does nothing.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
                        Thread.sleep(5);
                    }
                    break;
                case "file": {
                    // The content is everything after the path and must parse to a String.
                    String[] parts = line.split("\\s+", 3);
                    File file = new File(parts[1]);
                    // The path needs a parent directory: getParentFile() is null for a bare file
                    // name.
                    file.getParentFile().mkdirs();
                    // ISO-8859-1 turns each char from 0 to 255 into one byte of the same value, so
                    // the parsed string can carry any bytes; a char above 255 is written as '?'.
                    Files.write(file.toPath(), ((String) DartSide.parse(parts[2])).getBytes(StandardCharsets.ISO_8859_1));
                    break;
                }
                case "serve":
                    serve(Integer.parseInt(words[1]), new File(words[2]));
                    break;
                case "rtmp":
                    RtmpServer.serve(Integer.parseInt(words[1]), new File(words[2]));
                    break;
                case "js":
                    // substring(3) drops "js" and trim drops the spaces, so the rest reaches the
                    // callback as raw text, without parsing; "js  \"done\"" hands over "done" with
                    // its quotes.
                    js(activity, line.substring(3).trim());
                    break;
                case "back":
                    (pages.isEmpty() ? activity : top().controller.get()).onBackPressed();
                    break;
                // What Android does around the app: the activity's lifecycle, memory, audio focus, broadcasts, the engine.
                case "lifecycle":
                    switch (words[1]) {
                        case "pause": main.pause(); break;
                        case "stop": main.stop(); break;
                        // ActivityController.restart() runs onRestart and then onStart, the way
                        // back from a stopped activity.
                        case "start": main.restart(); break;
                        case "resume": main.resume(); break;
                        default: throw new IllegalArgumentException("unknown line: " + line);
                    }
                    break;
                case "trim":
                    // The level is passed through as given, e.g. 15 is
                    // ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, and goes to the
                    // Application, not the activity.
                    activity.getApplication().onTrimMemory(Integer.parseInt(words[1]));
                    break;
                case "lowmemory":
                    activity.getApplication().onLowMemory();
                    break;
                case "focus": {
                    // The app must have asked for audio focus earlier; with no request recorded,
                    // the shadow returns null and this line throws.
                    ShadowAudioManager.AudioFocusRequest focus = shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest();
                    (focus.audioFocusRequest != null ? focus.audioFocusRequest.getOnAudioFocusChangeListener() : focus.listener).onAudioFocusChange(Integer.parseInt(words[1]));
                    break;
                }
                case "noisy":
                    // Reaches receivers registered for ACTION_AUDIO_BECOMING_NOISY, the broadcast
                    // Android sends when audio output is about to move to the speaker.
                    activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                    break;
                case "detach":
                    // Removing by class makes Flutter's plugin registry call the plugin's
                    // onDetachedFromEngine while the engine and activity stay alive.
                    activity.getFlutterEngine().getPlugins().remove(app.playback.BelteZoPlugin.class);
                    break;
                case "codec":
                    // substring(6) drops "codec ", so the rest is parsed as the decoder's map;
                    // addCodec lists its keys.
                    addCodec((Map<?, ?>) DartSide.parse(line.substring(6)));
                    break;
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
            // what a line set off and is due now runs before the next line
            shadowOf(Looper.getMainLooper()).idle();
            // Runs after idling, so intents started by this line's work are launched and their
            // pages' loads and scripts are printed under this line.
            pages(activity);
        }
    }

    /** An activity of the app's own that the start launched, and what its page did last. */
    private static final class Page {
        final ActivityController<? extends Activity> controller;
        /**
         * The URL last printed for this page; loading that same URL again prints nothing.
         */
        String url;
        /**
         * The JavaScript callback last seen for this page, compared by reference; it differs from
         * answered exactly while a script waits for a reply.
         */
        Object script;
        /**
         * The callback that js last answered; when it equals script, nothing is pending.
         */
        Object answered;

        Page(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    /**
     * Launched pages in launch order; top() is the last one, and a finished page is removed
     * wherever it stands.
     */
    private final List<Page> pages = new ArrayList<>();

    /** Launches each started intent that resolves to one of the app's own activities, and prints what their pages did. */
    private void pages(Activity activity) throws ClassNotFoundException {
        // Takes every intent waiting in the shadow's started-activity queue and prints each one,
        // including those meant for other apps.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + intent.getAction() + " " + intent.getData() + " " + intent.getComponent() + " " + intent.getExtras());
            ResolveInfo own = activity.getPackageManager().resolveActivity(intent, 0);
            // Only an activity in the app's own package is built, with the intent as its start
            // intent and set up to resumed; other intents are just printed.
            if (own != null && own.activityInfo.packageName.equals(activity.getPackageName())) {
                pages.add(new Page(Robolectric.buildActivity(Class.forName(own.activityInfo.name).asSubclass(Activity.class), intent).setup()));
            }
        }
        // Iterates over a copy because finishing pages are removed from pages inside the loop.
        for (Page page : new ArrayList<>(pages)) {
            Activity shown = page.controller.get();
            String name = shown.getClass().getSimpleName();
            // The page's view is taken to be the first child of its content frame; only a WebView
            // there is watched for loads and scripts.
            View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
            if (content instanceof WebView) {
                ShadowWebView web = shadowOf((WebView) content);
                // A load is printed only when the last loaded URL differs from the one last
                // printed, so loading the same URL twice in a row prints once.
                if (web.getLastLoadedUrl() != null && !web.getLastLoadedUrl().equals(page.url)) {
                    System.out.println("  " + name + " loads " + (page.url = web.getLastLoadedUrl()));
                }
                // Each evaluateJavascript call brings its own callback object, so this reference
                // test catches each call even when the script text repeats; the new callback also
                // becomes the one js waits to answer.
                if (web.getLastEvaluatedJavascriptCallback() != page.script) {
                    page.script = web.getLastEvaluatedJavascriptCallback();
                    System.out.println("  " + name + " evaluates " + DartSide.show(web.getLastEvaluatedJavascript()));
                }
            }
            // A finishing page leaves the stack and is driven through pause, stop and destroy, so
            // top() falls back to the page below it, and back falls back to MainActivity.
            if (shown.isFinishing()) {
                System.out.println("  " + name + " is finishing");
                pages.remove(page);
                page.controller.pause().stop().destroy();
            }
        }
    }

    /** Serves the files of root over HTTP on this machine, on port (0: any free port); the port. */
    public static int serve(int port, File root) throws IOException {
        // Bound to localhost only; a backlog of 0 lets the system use its default.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            // The request path is appended to root: GET /a/b.ts with root r reads r/a/b.ts. The
            // query string is not part of getPath.
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing path or a directory gives 404. In the HttpServer API a length of -1 means
            // no body, so an empty file gets 200 with no body as well.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // With port 0, this is the port the system chose.
        return server.getAddress().getPort();
    }

    /** Answers the top page's pending script with value; the clock moves, as while a call waits, until the page has one. */
    @SuppressWarnings("unchecked")
    private void js(Activity activity, String value) throws ClassNotFoundException {
        // Moves the clock 10 ms at a time for at most 1000 steps, 10 s of looper time, calling
        // pages() each step so a script that the page evaluates meanwhile is seen. The loop ends
        // as soon as the top page has a callback it has not answered.
        for (int step = 0; step < 1000 && !pages.isEmpty() && top().script == top().answered; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pages(activity);
        }
        // No page at all, or still nothing pending after the steps, is an error.
        if (pages.isEmpty() || top().script == top().answered) {
            throw new IllegalStateException("no page's script to answer");
        }
        // Marked as answered before the callback runs, so the same callback is never answered
        // twice, even if the callback starts another script.
        top().answered = top().script;
        ((ValueCallback<String>) top().script).onReceiveValue(value);
    }

    /**
     * Callers check pages.isEmpty() first; on an empty list this throws IndexOutOfBoundsException.
     */
    private Page top() {
        return pages.get(pages.size() - 1);
    }

    /** Adds a decoder to the device: {name, mime, hardware, secure, width, height, profileLevels: [[profile, level]]}; an audio/ mime gets an audio format. */
    public static void addCodec(Map<?, ?> codec) {
        // mime is required: a missing mime throws at startsWith below.
        String mime = (String) codec.get("mime");
        // Each entry is a two-number list [profile, level]. Any Number works because intValue() is
        // taken, so [8, 4096] gives profile 8 and level 4096.
        List<?> levels = codec.get("profileLevels") != null ? (List<?>) codec.get("profileLevels") : List.of();
        MediaCodecInfo.CodecProfileLevel[] profileLevels = new MediaCodecInfo.CodecProfileLevel[levels.size()];
        for (int i = 0; i < levels.size(); i++) {
            profileLevels[i] = new MediaCodecInfo.CodecProfileLevel();
            profileLevels[i].profile = ((Number) ((List<?>) levels.get(i)).get(0)).intValue();
            profileLevels[i].level = ((Number) ((List<?>) levels.get(i)).get(1)).intValue();
        }
        // An audio/ mime gets a 48000 Hz stereo format and no colour formats; any other mime is
        // treated as video, 1920 by 1080 unless width or height is given.
        MediaFormat format = mime.startsWith("audio/") ? MediaFormat.createAudioFormat(mime, 48000, 2) : MediaFormat.createVideoFormat(mime,
                codec.get("width") != null ? ((Number) codec.get("width")).intValue() : 1920,
                codec.get("height") != null ? ((Number) codec.get("height")).intValue() : 1080);
        // A missing key means a hardware decoder, since only Boolean.FALSE turns hardware off;
        // isSoftwareOnly is set to the opposite of hardware. secure is on only for Boolean.TRUE.
        boolean hardware = !Boolean.FALSE.equals(codec.get("hardware"));
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format)
                .setIsEncoder(false)
                .setProfileLevels(profileLevels)
                .setRequiredFeatures(Boolean.TRUE.equals(codec.get("secure")) ? new String[] {MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback} : new String[0])
                .setColorFormats(mime.startsWith("audio/") ? null : new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                .build();
        // a secure decoder: as on Android, a required feature is also a supported one
        ReflectionHelpers.setField(capabilities, "mFlagsSupported", (int) ReflectionHelpers.getField(capabilities, "mFlagsRequired"));
        // Registers the decoder in Robolectric's codec list, where the app's MediaCodecList
        // lookups find it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName((String) codec.get("name"))
                .setIsEncoder(false)
                .setIsHardwareAccelerated(hardware)
                .setIsSoftwareOnly(!hardware)
                .setCapabilities(capabilities)
                .build());
    }
}
