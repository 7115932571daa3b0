/*
 * Exposes a setGain method over a Flutter method channel that boosts an Android audio session's
 * loudness with a LoudnessEnhancer. It keeps at most one enhancer per caller-supplied owner key.
 * Each call validates its arguments, then creates, reuses, replaces or releases that owner's entry
 * in the effects map. Detaching from the engine releases every stored enhancer and empties the
 * map.
 */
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
     * Keyed by owner string, so two owners on the same audio session each get their own enhancer.
     */
    public final LinkedHashMap effects = new LinkedHashMap();
    public MethodChannel channel;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "com.example.tvs/audio_gain");
        channel.setMethodCallHandler(this);
        this.channel = channel;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel channel = this.channel;
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        this.channel = null;
        // Each release sits in its own try, so a failure on one enhancer is wrapped and discarded
        // and the loop still releases the rest before the map is cleared.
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
        if (!Intrinsics.areEqual(call.method, "setGain")) {
            result.notImplemented();
            return;
        }
        String owner = call.argument("owner");
        Number gainArgument = call.argument("gainDb");
        // Numbers are cut to int, so a gainDb of 6.5 becomes 6 and passes the allowed-value check
        // below.
        Integer gainDb = gainArgument != null ? Integer.valueOf(gainArgument.intValue()) : null;
        Number sessionArgument = call.argument("sessionId");
        Integer sessionId = sessionArgument != null ? Integer.valueOf(sessionArgument.intValue()) : null;
        // Rejects a null or blank owner and any gain outside 0, 3, 6, 9 and 12; a missing gain
        // fails contains. A non-zero gain also needs a positive session, while gain 0 needs none
        // because it only removes.
        if (owner == null || StringsKt.isBlank(owner) || !ArraysKt.asList(new Integer[]{0, 3, 6, 9, 12}).contains(gainDb) || !((gainDb != null && gainDb.intValue() == 0) || (sessionId != null && sessionId.intValue() > 0))) {
            result.error("INVALID_AUDIO_GAIN", "Invalid gain or audio session", null);
            return;
        }
        try {
            // Gain 0 turns the boost off: the owner's enhancer is dropped and released, and
            // success is returned even when none existed.
            if (gainDb != null && gainDb.intValue() == 0) {
                LoudnessEffect removed = (LoudnessEffect) this.effects.remove(owner);
                if (removed != null) {
                    removed.enhancer.release();
                }
                result.success(null);
                return;
            }
            if (sessionId == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            int audioSession = sessionId.intValue();
            LoudnessEffect effect = (LoudnessEffect) this.effects.get(owner);
            // An existing enhancer is reused only when it is bound to the same session; a new
            // session id releases the old one first.
            if (effect == null || effect.sessionId != audioSession) {
                LoudnessEffect previous = (LoudnessEffect) this.effects.remove(owner);
                if (previous != null) {
                    previous.enhancer.release();
                }
                effect = new LoudnessEffect(audioSession, new LoudnessEnhancer(audioSession));
                this.effects.put(owner, effect);
            }
            LoudnessEnhancer loudnessEnhancer = effect.enhancer;
            if (gainDb == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            // dB to millibels
            loudnessEnhancer.setTargetGain(gainDb.intValue() * 100);
            // setEnabled returns a status code where 0 means success. For example, a 9 dB request
            // sets a target of 900, and any non-zero status falls into the catch.
            if (loudnessEnhancer.setEnabled(true) != 0) {
                throw new IllegalStateException("Check failed.");
            }
            result.success(null);
        } catch (Exception e) {
            // Any failure discards and releases the owner's entry, so a half-set-up enhancer never
            // stays in the map. Errors from that cleanup are swallowed so the channel error is
            // still sent.
            try {
                LoudnessEffect failed = (LoudnessEffect) this.effects.remove(owner);
                if (failed != null) {
                    failed.enhancer.release();
                }
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            result.error("AUDIO_GAIN_UNSUPPORTED", e.getMessage(), null);
        }
    }
}
