package com.example.tvs;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The handler of com.example.tvs/node (kind 20). No method of that channel is named in the app, so
 * every call is answered as not implemented.
 */
public final class NodeChannelHandler implements MethodChannel.MethodCallHandler {
    public final int kind;

    public NodeChannelHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
