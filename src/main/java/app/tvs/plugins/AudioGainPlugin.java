package app.tvs.plugins;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import android.media.audiofx.LoudnessEnhancer;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.ResultKt;

import io.flutter.plugin.common.MethodCall;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import kotlin.text.StringsKt;

import kotlin.collections.ArraysKt;

public final class AudioGainPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Keyed by the caller's owner string, holding at most one effect per owner; every value
     * removed from it must be released.
     */
    public final LinkedHashMap effects = new LinkedHashMap();
    public MethodChannel channel;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel channel2 = new MethodChannel(binding.getBinaryMessenger(), "com.example.tvs/audio_gain");
        channel2.setMethodCallHandler(this);
        this.channel = channel2;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel livePlaybackModeCommand = this.channel;
        if (livePlaybackModeCommand != null) {
            livePlaybackModeCommand.setMethodCallHandler(null);
        }
        this.channel = null;
        // Releases each enhancer separately so one failing release does not leave the rest holding
        // native audio resources.
        Iterator it = this.effects.values().iterator();
        while (it.hasNext()) {
            try {
                ((LoudnessEffect) it.next()).enhancer.release();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        this.effects.clear();
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (!Intrinsics.areEqual((String) call.method, "setGain")) {
            result.notImplemented();
            return;
        }
        String str = (String) call.argument("owner");
        Number number = (Number) call.argument("gainDb");
        Integer valueOf = number != null ? Integer.valueOf(number.intValue()) : null;
        Number number2 = (Number) call.argument("sessionId");
        Integer valueOf2 = number2 != null ? Integer.valueOf(number2.intValue()) : null;
        // Accepts only gains of 0, 3, 6, 9 or 12 dB; a nonzero gain also needs a positive session
        // id, while 0 needs none.
        if (str == null || StringsKt.isBlank(str) || !ArraysKt.asList(new Integer[]{0, 3, 6, 9, 12}).contains(valueOf) || !((valueOf != null && valueOf.intValue() == 0) || (valueOf2 != null && valueOf2.intValue() > 0))) {
            result.error("INVALID_AUDIO_GAIN", "Invalid gain or audio session", (Object) null);
            return;
        }
        try {
            // A gain of 0 means "turn off": drop and release the owner's effect, succeeding even
            // when none existed.
            if (valueOf != null && valueOf.intValue() == 0) {
                LoudnessEffect loudnessEffect = (LoudnessEffect) this.effects.remove(str);
                if (loudnessEffect != null) {
                    loudnessEffect.enhancer.release();
                }
                result.success(null);
                return;
            }
            if (valueOf2 == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            int intValue = valueOf2.intValue();
            LoudnessEffect loudnessEffect2 = (LoudnessEffect) this.effects.get(str);
            // An existing enhancer is reused only for the same session; a new session id releases
            // the old one before attaching a fresh enhancer.
            if (loudnessEffect2 == null || loudnessEffect2.sessionId != intValue) {
                LoudnessEffect loudnessEffect3 = (LoudnessEffect) this.effects.remove(str);
                if (loudnessEffect3 != null) {
                    loudnessEffect3.enhancer.release();
                }
                loudnessEffect2 = new LoudnessEffect(intValue, new LoudnessEnhancer(intValue));
                this.effects.put(str, loudnessEffect2);
            }
            LoudnessEnhancer loudnessEnhancer = loudnessEffect2.enhancer;
            if (valueOf == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            // dB to millibels
            loudnessEnhancer.setTargetGain(valueOf.intValue() * 100);
            // A nonzero status from setEnabled is treated as failure, so the catch below tears the
            // effect down.
            if (loudnessEnhancer.setEnabled(true) != 0) {
                throw new IllegalStateException("Check failed.");
            }
            result.success(null);
        } catch (Exception e) {
            // On any failure the owner's effect is removed and released, so a half-set-up enhancer
            // is never kept in the map.
            try {
                LoudnessEffect loudnessEffect4 = (LoudnessEffect) this.effects.remove(str);
                if (loudnessEffect4 != null) {
                    loudnessEffect4.enhancer.release();
                }
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            result.error("AUDIO_GAIN_UNSUPPORTED", e.getMessage(), (Object) null);
        }
    }
}
