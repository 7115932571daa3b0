// Stand-in for the Flutter embedding's io.flutter.plugin.platform.PlatformViewsController: serves the
// Dart side's "flutter/platform_views" channel. "create" ({id, viewType, params}) builds a view with
// the factory registered for viewType, decoding params with the factory's createArgsCodec;
// "dispose" ({id}) disposes it. The views are kept by id until disposed, and shown in the
// activity's Flutter view once one is attached, as hybrid composition shows them.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final PlatformViewRegistryImpl registry = new PlatformViewRegistryImpl();
    private final HashMap<Integer, PlatformView> platformViews = new HashMap<>();
    private Context context;
    private MethodChannel channel;
    private ViewGroup flutterView;

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** Starts serving the platform views channel of dartExecutor; views are made with context. */
    public void attach(Context context, DartExecutor dartExecutor) {
        if (this.context != null) {
            throw new AssertionError("A PlatformViewsController can only be attached to a single output target.");
        }
        this.context = context;
        channel = new MethodChannel(dartExecutor, "flutter/platform_views");
        channel.setMethodCallHandler(this::onMethodCall);
    }

    /** The activity's Flutter view, in which the views are shown. */
    public void attachToView(ViewGroup flutterView) {
        this.flutterView = flutterView;
    }

    public void detach() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        channel = null;
        context = null;
    }

    /** The engine went away: every view still shown is disposed. */
    public void onDetachedFromJNI() {
        for (Integer viewId : new ArrayList<>(platformViews.keySet())) {
            disposeView(viewId);
        }
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "create":
                createView(call.<Map<String, Object>>arguments());
                result.success(null);
                return;
            case "dispose": {
                Object arguments = call.arguments;
                Object id = arguments instanceof Map ? ((Map<?, ?>) arguments).get("id") : arguments;
                disposeView(((Number) id).intValue());
                result.success(null);
                return;
            }
            // Resize, touch, setDirection and clearFocus calls end here as not implemented, unlike
            // the Flutter embedding, which handles them.
            default:
                result.notImplemented();
        }
    }

    private void createView(Map<String, Object> request) {
        int viewId = ((Number) request.get("id")).intValue();
        String viewType = (String) request.get("viewType");
        if (platformViews.containsKey(viewId)) {
            throw new IllegalStateException("View id " + viewId + " is taken");
        }
        PlatformViewFactory factory = registry.getFactory(viewType);
        if (factory == null) {
            throw new IllegalStateException("No factory for view type " + viewType);
        }
        Object args = null;
        byte[] params = (byte[]) request.get("params");
        MessageCodec<Object> codec = factory.getCreateArgsCodec();
        if (params != null && codec != null) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(params.length);
            buffer.put(params);
            buffer.rewind();
            args = codec.decodeMessage(buffer);
        }
        PlatformView platformView = factory.create(context, viewId, args);
        if (platformView.getView() == null) {
            throw new IllegalStateException("View " + viewId + " has no Android view");
        }
        platformViews.put(viewId, platformView);
        if (flutterView != null) {
            flutterView.addView(platformView.getView());
        }
    }

    private void disposeView(int viewId) {
        PlatformView platformView = platformViews.remove(viewId);
        if (platformView == null) {
            throw new IllegalStateException("No view " + viewId + " to dispose");
        }
        platformView.dispose();
        View view = platformView.getView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
