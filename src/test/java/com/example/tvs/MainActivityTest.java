/*
 * Robolectric tests that build MainActivity and drive its method channels through DartSide as Dart
 * would. They check the replies and side effects of audio gain, PDF preview, APK install, the
 * config center page and decoder selection. Each test gets a fresh activity and engine from
 * start(), and every call blocks on the main looper until its reply arrives.
 */
package com.example.tvs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.os.Looper;
import android.webkit.ValueCallback;

import app.tvs.plugins.AudioGainPlugin;
import app.tvs.plugins.LoudnessEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void start() {
        // Clears the holder's engine before the activity is built, so that each test starts with a
        // new engine and new plugin state rather than the previous test's.
        FlutterEngineHolder.engine = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The consumer drops DartSide's log lines, and every call goes through this activity's
        // DartExecutor.
        dart = new DartSide(activity.getFlutterEngine().getDartExecutor(), line -> { });
    }

    /**
     * A null json sends the call with null arguments; otherwise the text becomes the maps, lists
     * and byte arrays that DartSide.parse produces.
     */
    private DartSide.Reply call(String channel, String method, String json) {
        return dart.call(channel, method, json == null ? null : DartSide.parse(json));
    }

    @Test
    public void startsAndAnswersOnItsChannels() {
        // Compares by identity: the holder hands out the same engine object that the activity runs
        // on.
        assertTrue(activity.getFlutterEngine() == FlutterEngineHolder.initialize(activity));
        // gainDb 5 with session 7 is refused here, while gainDb 6 with the same session is
        // accepted in the next test.
        DartSide.Reply reply = call("com.example.tvs/audio_gain", "setGain", "{\"owner\": \"p\", \"gainDb\": 5, \"sessionId\": 7}");
        assertEquals("INVALID_AUDIO_GAIN", reply.error.code);
        // An unknown method gets a null envelope, which DartSide reports as not implemented rather
        // than as an error.
        assertFalse(call("com.example.tvs/audio_gain", "other", null).implemented);
    }

    @Test
    public void setGainEnhancesASessionAndZeroReleasesIt() {
        // Reads the plugin instance registered with the engine so the test can inspect its
        // effects, which are keyed by owner.
        AudioGainPlugin plugin = (AudioGainPlugin) activity.getFlutterEngine().getPlugins().get(AudioGainPlugin.class);
        assertNull(call("com.example.tvs/audio_gain", "setGain", "{\"owner\": \"p\", \"gainDb\": 6, \"sessionId\": 7}").error);
        LoudnessEffect effect = (LoudnessEffect) plugin.effects.get("p");
        assertEquals(7, effect.sessionId);
        // 6 dB arrives as a target gain of 600, because LoudnessEnhancer takes its gain in
        // millibels (6 × 100).
        assertEquals(600f, effect.enhancer.getTargetGain(), 0f);
        assertTrue(effect.enhancer.getEnabled());
        // Gain 0 needs no sessionId; it removes the owner's effect, which leaves the map empty.
        assertNull(call("com.example.tvs/audio_gain", "setGain", "{\"owner\": \"p\", \"gainDb\": 0}").error);
        assertTrue(plugin.effects.isEmpty());
    }

    @Test
    public void setGainRefusesANonzeroGainWithoutSession() {
        DartSide.Reply reply = call("com.example.tvs/audio_gain", "setGain", "{\"owner\": \"p\", \"gainDb\": 6}");
        assertEquals("INVALID_AUDIO_GAIN", reply.error.code);
        // A blank owner is refused even at gain 0.
        reply = call("com.example.tvs/audio_gain", "setGain", "{\"owner\": \" \", \"gainDb\": 0}");
        assertEquals("INVALID_AUDIO_GAIN", reply.error.code);
    }

    /**
     * Writes a minimal two-page PDF in ISO-8859-1, one byte per character. Page 0 inherits the
     * 200×100 MediaBox from Pages, while page 1 has its own 50×70 box.
     */
    private File pdf() throws Exception {
        File file = new File(activity.getCacheDir(), "doc.pdf");
        Files.write(file.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 200 100] >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 50 70] >> endobj\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    @Test
    public void renderPdfAnswersPngBytesOfThePage() throws Exception {
        String path = pdf().getPath();
        // Page indices start at 0, so page 1 is the second page; the result comes back as a
        // byte[].
        byte[] png = (byte[]) call("com.example.tvs/file_preview", "renderPdf", "{\"path\": \"" + path + "\", \"page\": 1}").result;
        // The first four bytes are the PNG signature's 0x89 'P' 'N' 'G'.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        // A 50×70 bitmap is the second page's own MediaBox, at one pixel per point.
        assertEquals(50, bitmap.getWidth());
        assertEquals(70, bitmap.getHeight());
    }

    @Test
    public void renderPdfErrors() throws Exception {
        String path = pdf().getPath();
        // A blank path or a negative page gives INVALID_PDF_ARGUMENTS, and page 2 is out of range
        // for pages 0 and 1. A missing file gives PDF_NOT_FOUND, and a file that is not a PDF
        // gives PDF_RENDER_FAILED.
        assertEquals("INVALID_PDF_ARGUMENTS", call("com.example.tvs/file_preview", "renderPdf", "{\"path\": \" \", \"page\": 0}").error.code);
        assertEquals("INVALID_PDF_ARGUMENTS", call("com.example.tvs/file_preview", "renderPdf", "{\"path\": \"" + path + "\", \"page\": -1}").error.code);
        assertEquals("PDF_PAGE_OUT_OF_RANGE", call("com.example.tvs/file_preview", "renderPdf", "{\"path\": \"" + path + "\", \"page\": 2}").error.code);
        assertEquals("PDF_NOT_FOUND", call("com.example.tvs/file_preview", "renderPdf", "{\"path\": \"" + path + ".gone\", \"page\": 0}").error.code);
        File text = new File(activity.getCacheDir(), "notes.pdf");
        Files.write(text.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals("PDF_RENDER_FAILED", call("com.example.tvs/file_preview", "renderPdf", "{\"path\": \"" + text.getPath() + "\", \"page\": 0}").error.code);
    }

    @Test
    public void installApkHandsAnUpdateToTheInstaller() throws Exception {
        // The APK lies in the cache dir's updates folder, the only place these tests see
        // installApk accept.
        File apk = new File(activity.getCacheDir(), "updates/tvs-2.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        assertNull(call("com.example.tvs/app_update", "installApk", "{\"path\": \"" + apk.getPath() + "\"}").error);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", intent.getAction());
        // The file is exposed through the content provider's authority, keeping its path relative
        // to the cache dir.
        assertEquals("content://com.example.tvs.update_file_provider/updates/tvs-2.apk", intent.getData().toString());
        // The mask checks only that the read grant is among the intent's flags.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void installApkRefusesPathsOutsideTheUpdatesFolder() throws Exception {
        // Three refused cases: an .apk in the files dir, a non-.apk in updates, and a path that
        // names updates but resolves through ".." into the files dir.
        File outside = new File(activity.getFilesDir(), "tvs-2.apk");
        File notApk = new File(activity.getCacheDir(), "updates/tvs-2.zip");
        notApk.getParentFile().mkdirs();
        Files.write(outside.toPath(), new byte[] {'P', 'K'});
        Files.write(notApk.toPath(), new byte[] {'P', 'K'});
        String escape = activity.getCacheDir() + "/updates/../../files/tvs-2.apk";
        for (String path : new String[] {outside.getPath(), notApk.getPath(), escape}) {
            assertEquals("INVALID_APK", call("com.example.tvs/app_update", "installApk", "{\"path\": \"" + path + "\"}").error.code);
        }
        // No refused path may start an installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void configCenterOpensItsPageAndPollsUntilFinished() {
        assertNull(call("com.example.tvs/config_center", "openConfigCenter", "{\"url\": \"http://localhost/config\"}").error);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigCenterActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the activity from the started intent, so its WebView loads the URL that came over
        // the channel.
        ActivityController<ConfigCenterActivity> controller = Robolectric.buildActivity(ConfigCenterActivity.class, intent).setup();
        ConfigCenterActivity page = controller.get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals("http://localhost/config", web.getLastLoadedUrl());
        // scriptPending stays true while a JavaScript check awaits its callback.
        assertTrue(page.scriptPending);
        // not finished yet: the check runs again 120 ms later
        ValueCallback<String> first = web.getLastEvaluatedJavascriptCallback();
        // A "false" answer schedules the check again after 120 ms of looper time, which produces a
        // new callback.
        first.onReceiveValue("false");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        ValueCallback<String> second = web.getLastEvaluatedJavascriptCallback();
        assertTrue(second != first);
        // evaluateJavascript returns string results JSON-quoted, so the value "\"true\"" counts as
        // finished and clears scriptPending.
        second.onReceiveValue("\"true\"");
        assertFalse(page.scriptPending);
        // on back, a page that answers false is closed
        page.onBackPressed();
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyHardwareDecodersAreOffered() {
        // A codec with no hardware key is listed, while one with hardware false is filtered out.
        Start.addCodec((Map<?, ?>) DartSide.parse("{\"name\": \"c2.vendor.avc.decoder\", \"mime\": \"video/avc\"}"));
        Start.addCodec((Map<?, ?>) DartSide.parse("{\"name\": \"c2.android.avc.decoder\", \"mime\": \"video/avc\", \"hardware\": false}"));
        List<String> names = new ArrayList<>();
        for (Object info : MainActivity.listHardwareDecoders()) {
            names.add(((MediaCodecInfo) info).getName());
        }
        assertEquals(List.of("c2.vendor.avc.decoder"), names);
        // streams without a size or codec get no decoder
        Object reply = call("com.example.tvs/device", "selectDecoders", "[{\"index\": 0, \"codec\": \"avc\"}, {\"index\": 1, \"width\": 1920, \"height\": 1080}]").result;
        // Index 0 has a codec but no size, and index 1 has a size but no codec, so neither gets a
        // decoder.
        assertEquals(List.of(), reply);
    }
}
