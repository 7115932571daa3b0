package app.tvs.plugins;

import functions.LeaseListener;

import player.StringUtils;

import android.webkit.ValueCallback;

import com.example.tvs.ConfigCenterActivity;

/**
 * Turns a WebView script result into a boolean: only true, a quoted "true", or 1 after trimming
 * count as true, and null counts as false.
 */
public final class BooleanResultCallback implements ValueCallback {
    public final LeaseListener callback;

    public BooleanResultCallback(LeaseListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String str = (String) value;
        int i = ConfigCenterActivity.stable;
        boolean z = false;
        if (str != null) {
            String obj = StringUtils.trim(str).toString();
            if (obj != null && (obj.equals("true") || obj.equals("\"true\"") || obj.equals("1"))) {
                z = true;
            }
        }
        this.callback.invoke(Boolean.valueOf(z));
    }
}
