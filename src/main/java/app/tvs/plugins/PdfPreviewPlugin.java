/*
 * Accepts renderPdf calls on a Flutter method channel, checks the path and page arguments, and
 * queues a PdfRenderTask on a single-thread executor. Renders therefore run one at a time, in the
 * order they arrive. The task is given the path, the page, this plugin and the pending result.
 * Detaching shuts the executor down, and attaching again creates a fresh one.
 */
package app.tvs.plugins;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.flutter.plugin.common.MethodCall;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import kotlin.text.StringsKt;

public final class PdfPreviewPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public MethodChannel channel;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // A shut-down executor rejects new tasks, so re-attaching after onDetachedFromEngine needs
        // a new one.
        if (this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "com.example.tvs/file_preview");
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
        // shutdown lets already queued renders finish but refuses new ones.
        this.executor.shutdown();
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (!Intrinsics.areEqual(call.method, "renderPdf")) {
            result.notImplemented();
            return;
        }
        String path = call.argument("path");
        Number pageArgument = call.argument("page");
        Integer page = pageArgument != null ? Integer.valueOf(pageArgument.intValue()) : null;
        // Page numbers start at 0, so 0 is accepted and -1 is rejected.
        if (path == null || StringsKt.isBlank(path) || page == null || page.intValue() < 0) {
            result.error("INVALID_PDF_ARGUMENTS", "PDF path and page are required", null);
            return;
        }
        // onMethodCall replies only on bad input; otherwise the result is left to the task.
        this.executor.execute(new PdfRenderTask(path, this, page, result));
    }
}
