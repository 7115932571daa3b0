package app.tvs.plugins;

import messaging.LivePlaybackModeCommand;

import support.MethodResult;

import support.PdfRenderTask;

import runtime.Checks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import calls.ReplyCallback;

import handlers.LeaseException;

import engine.EnginePlugin;

import engine.EngineBinding;

import player.StringUtils;

public final class PdfPreviewPlugin implements EnginePlugin, LeaseException {
    /**
     * Handler on the main looper; replies from the background render task can be posted through
     * it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread renders one PDF request at a time, in the order they arrive.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public LivePlaybackModeCommand channel;

    @Override
    public final void onAttachedToEngine(EngineBinding binding) {
        Checks.checkParameter("binding", binding);
        // Detaching shuts the executor down, so a reattach has to create a new one before any
        // render is queued.
        if (this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        LivePlaybackModeCommand channel2 = new LivePlaybackModeCommand(binding.messenger, "com.example.tvs/file_preview");
        channel2.setHandler(this);
        this.channel = channel2;
    }

    @Override
    public final void onDetachedFromEngine(EngineBinding binding) {
        Checks.checkParameter("binding", binding);
        LivePlaybackModeCommand livePlaybackModeCommand = this.channel;
        if (livePlaybackModeCommand != null) {
            livePlaybackModeCommand.setHandler(null);
        }
        this.channel = null;
        // Renders already queued still run; execute after this point is rejected until the engine
        // attaches again.
        this.executor.shutdown();
    }

    @Override
    public final void onMethodCall(ReplyCallback call, MethodResult result) {
        Checks.checkParameter("call", call);
        if (!Checks.areEqual((String) call.method, "renderPdf")) {
            result.notImplemented();
            return;
        }
        String str = (String) call.argument("path");
        Number number2 = (Number) call.argument("page");
        Integer intValue = number2 != null ? Integer.valueOf(number2.intValue()) : null;
        // Page numbers start at 0; a missing, blank or negative argument is rejected before any
        // work is queued.
        if (str == null || StringUtils.isBlank(str) || intValue == null || intValue.intValue() < 0) {
            result.error("INVALID_PDF_ARGUMENTS", "PDF path and page are required", (Object) null);
            return;
        }
        this.executor.execute(new PdfRenderTask(str, this, intValue, result));
    }
}
