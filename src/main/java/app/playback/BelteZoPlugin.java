/*
 * Ties the player to the Android app and Flutter engine lifecycles. Attaching builds a
 * SessionRegistry and PlayerManager, registers the protected-video view factory, hooks application
 * and activity callbacks, and binds the host API to the manager. Counting activity starts and
 * stops flips the manager's suspended flag and broadcasts lifecycle actions to every session;
 * configuration and memory callbacks reach the sessions the same way through forEachSession.
 * Detaching reverses these steps, each one guarded so a failure is reported and the rest still
 * run. Callbacks that arrive with no manager attached do nothing.
 */
package app.playback;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import app.android.protocol.AndroidPlayerManagerApi;
import app.android.protocol.AndroidPlayerManagerApiSetup;

import io.flutter.view.TextureRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import errors.FailureReporter;

import events.AppLifecycleAction;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

public final class BelteZoPlugin implements FlutterPlugin, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    /**
     * Shared by every plugin instance and keyed weakly by PlatformViewRegistry, so a registry that
     * already holds the view factory reuses it instead of registering it twice; an entry
     * disappears once its registry is collected.
     */
    public static final WeakHashMap registries = new WeakHashMap();
    public Application application;
    public PlayerManager playerManager;
    public SessionRegistry sessionState;
    /**
     * Number of activities started and not yet stopped; it never goes below zero and is reset to
     * zero on detach.
     */
    public int activityCount;
    public final FailureReporter errorLogger = new FailureReporter(14);

    /**
     * These lifecycle callbacks only enforce non-null arguments; foreground and background
     * tracking happens in onActivityStarted and onActivityStopped.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(bundle, "outState");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The first started activity brings the app back to the foreground.
        boolean firstStarted = this.activityCount == 0;
        this.activityCount++;
        // Only the step from 0 to 1 resumes sessions; a second activity starting while one is
        // visible only raises the count.
        if (firstStarted) {
            PlayerManager playerManager = this.playerManager;
            if (playerManager != null) {
                playerManager.suspended = false;
                playerManager.forEachSession(new AppLifecycleAction(16));
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        int remaining = activityCount - 1;
        // Clamped at zero so an unmatched stop cannot make the count negative.
        if (remaining < 0) {
            remaining = 0;
        }
        // The count drops even on a configuration change, so with one activity a rotation goes
        // from 1 to 0 and back to 1, and the restart takes the first-started path in
        // onActivityStarted.
        activityCount = remaining;
        // The last stopped activity (not a configuration change) sends the app to the background.
        if (remaining == 0 && !activity.isChangingConfigurations()) {
            PlayerManager playerManager = this.playerManager;
            if (playerManager != null) {
                playerManager.suspended = true;
                playerManager.forEachSession(new AppLifecycleAction(15));
            }
        }
    }

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // A new registry is made on each attach and shared by the context holder, the manager and
        // the view factory.
        SessionRegistry sessionRegistry = new SessionRegistry();
        this.sessionState = sessionRegistry;
        BinaryMessenger binaryMessenger = binding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        TextureRegistry textureRegistry = binding.getTextureRegistry();
        Intrinsics.checkNotNullExpressionValue(textureRegistry, "getTextureRegistry(...)");
        Context context = binding.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
        ContextHolder contextHolder = new ContextHolder(context, sessionRegistry);
        // Assigned before the try so that, if setup fails, onDetachedFromEngine finds and closes
        // this manager.
        PlayerManager playerManager = this.playerManager = new PlayerManager(binaryMessenger, textureRegistry, contextHolder, errorLogger, sessionRegistry);
        try {
            PlatformViewRegistry platformViewRegistry = binding.getPlatformViewRegistry();
            Intrinsics.checkNotNullExpressionValue(platformViewRegistry, "getPlatformViewRegistry(...)");
            WeakHashMap weakHashMap = registries;
            VideoPlatformViewFactory videoPlatformViewFactory = (VideoPlatformViewFactory) weakHashMap.get(platformViewRegistry);
            // A factory from an earlier attach to the same registry is pointed at the new session
            // registry, because registering the same view type again returns false and would throw
            // below.
            if (videoPlatformViewFactory != null) {
                videoPlatformViewFactory.registry = sessionRegistry;
            } else {
                StandardMessageCodec sharedInstance = StandardMessageCodec.INSTANCE;
                VideoPlatformViewFactory factory = new VideoPlatformViewFactory();
                factory.registry = sessionRegistry;
                String viewType = "yl_player_android/protected_video";
                if (!platformViewRegistry.registerViewFactory(viewType, factory)) {
                    throw new IllegalStateException("Protected view type already registered");
                }
                // Stored only after registration succeeds, so a failed registration leaves no
                // entry behind.
                weakHashMap.put(platformViewRegistry, factory);
            }
            (this.application = (Application) context).registerComponentCallbacks(this);
            Application application = this.application;
            if (application != null) {
                application.registerActivityLifecycleCallbacks(this);
            }
            // The host API is bound last, so calls from Dart reach the manager only after every
            // earlier step has succeeded.
            AndroidPlayerManagerApiSetup companion = AndroidPlayerManagerApi.Companion;
            AndroidPlayerManagerApiSetup.setUp(companion, binaryMessenger, playerManager);
        } catch (Throwable error) {
            // Any failure is reported, and the partial setup is torn down through the normal
            // detach path, leaving the plugin inactive.
            errorLogger.report(error);
            onDetachedFromEngine(binding);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
        PlayerManager playerManager = this.playerManager;
        if (playerManager != null) {
            // Configuration changes go to the sessions without touching the suspended flag.
            playerManager.forEachSession(new AppLifecycleAction(17));
        }
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Fields are cleared first, so callbacks that arrive during teardown find no manager and
        // return early.
        PlayerManager playerManager = this.playerManager;
        this.playerManager = null;
        Application application = this.application;
        this.application = null;
        this.activityCount = 0;
        try {
            AndroidPlayerManagerApiSetup companion = AndroidPlayerManagerApi.Companion;
            BinaryMessenger binaryMessenger = binding.getBinaryMessenger();
            Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
            // Passing null in place of the manager unbinds the host API handlers from the
            // messenger.
            AndroidPlayerManagerApiSetup.setUp(companion, binaryMessenger, null);
        } catch (Throwable error) {
            errorLogger.report(error);
        }
        if (application != null) {
            // Each teardown step has its own try, so one failure is reported and the later steps
            // still run.
            try {
                application.unregisterComponentCallbacks(this);
            } catch (Throwable error) {
                errorLogger.report(error);
            }
        }
        if (application != null) {
            try {
                application.unregisterActivityLifecycleCallbacks(this);
            } catch (Throwable error) {
                errorLogger.report(error);
            }
        }
        if (playerManager != null) {
            try {
                playerManager.close();
            } catch (Throwable error) {
                errorLogger.report(error);
            }
        }
        try {
            SessionRegistry sessionRegistry = this.sessionState;
            if (sessionRegistry != null) {
                // The mutex is released before any controller closes, and the controllers are
                // copied to a list so the loop does not walk byKey itself while they close.
                sessionRegistry.mutex.releaseAll();
                Iterator iterator = CollectionsKt.toList(sessionRegistry.byKey.values()).iterator();
                while (iterator.hasNext()) {
                    ((VideoOutputController) iterator.next()).close();
                }
            }
            // Cleared only after the loop finishes; if a close throws, the registry stays
            // referenced until the next attach replaces it.
            this.sessionState = null;
        } catch (Throwable error) {
            errorLogger.report(error);
        }
    }

    @Override
    public final void onLowMemory() {
        PlayerManager playerManager = this.playerManager;
        if (playerManager != null) {
            // Low memory is handled like the highest trim level: sessions are suspended and
            // trimmed with TRIM_MEMORY_COMPLETE.
            playerManager.suspended = true;
            playerManager.forEachSession(new ForEachSessionTrimmer(TRIM_MEMORY_COMPLETE));
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        PlayerManager playerManager = this.playerManager;
        if (playerManager != null) {
            // Levels from TRIM_MEMORY_UI_HIDDEN upwards mean the UI is no longer visible.
            if (level >= TRIM_MEMORY_UI_HIDDEN) {
                playerManager.suspended = true;
            }
            // Every level, including those below UI_HIDDEN, is still passed on for trimming; the
            // suspended flag is cleared again only when an activity next starts from a count of
            // zero.
            playerManager.forEachSession(new ForEachSessionTrimmer(level));
        }
    }
}
