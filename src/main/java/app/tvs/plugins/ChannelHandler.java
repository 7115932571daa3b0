/*
 * Answers Flutter method calls on three host channels, with the kind choosing which: picking
 * decoders for a list of streams, installing a downloaded update package, or opening the
 * configuration page at a given URL. A method name the channel does not expect is answered as not
 * implemented.
 */
package app.tvs.plugins;

import android.content.Intent;

import com.example.tvs.ConfigCenterActivity;
import com.example.tvs.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The host channels' handler, by kind: 0 = com.example.tvs/device, 1 = com.example.tvs/app_update,
 * 2 = com.example.tvs/config_center.
 */
public final class ChannelHandler implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;
    public final int kind;

    public ChannelHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.kind) {
            case 0:
                // a list of stream maps in, a list of {index, decoderName} out
                if (!"selectDecoders".equals(call.method)) {
                    result.notImplemented();
                    return;
                }
                // A null or non-list argument is rejected before MainActivity.selectDecoders sees
                // it.
                if (!(call.arguments instanceof List)) {
                    result.error("INVALID_STREAMS", "A list of streams is required", null);
                    return;
                }
                result.success(MainActivity.selectDecoders((List) call.arguments));
                return;
            case 1:
                // only an .apk directly under cache/updates goes to the installer
                if (!"installApk".equals(call.method)) {
                    result.notImplemented();
                    return;
                }
                String path = call.argument("path");
                File file;
                // A missing path, a null from resolveApkFile or an IOException from it all end as
                // INVALID_APK.
                try {
                    file = path != null ? this.activity.resolveApkFile(path) : null;
                } catch (IOException e) {
                    file = null;
                }
                if (file == null) {
                    result.error("INVALID_APK", "Not an update package", null);
                    return;
                }
                // Only a RuntimeException from installApk becomes INSTALL_FAILED with its message,
                // and success is sent only after installApk returns.
                try {
                    this.activity.installApk(file);
                } catch (RuntimeException e) {
                    result.error("INSTALL_FAILED", e.getMessage(), null);
                    return;
                }
                result.success(null);
                return;
            // Every kind other than 0 and 1 is handled as the config-center channel.
            default:
                if (!"openConfigCenter".equals(call.method)) {
                    result.notImplemented();
                    return;
                }
                Intent intent = new Intent(this.activity, ConfigCenterActivity.class);
                // The url argument is passed on as given, and it may be null.
                intent.putExtra("url", (String) call.argument("url"));
                this.activity.startActivity(intent);
                // Success is sent once the activity start is requested, not when the page has
                // opened.
                result.success(null);
        }
    }
}
