package app.tvs.plugins;

import kotlin.jvm.functions.Function1;

import kotlin.text.StringsKt;

import android.webkit.ValueCallback;

import com.example.tvs.ConfigCenterActivity;

/**
 * Turns a WebView script result into a boolean: only true, a quoted "true", or 1 after trimming
 * count as true, and null counts as false.
 */
public final class BooleanResultCallback implements ValueCallback {
    public final Function1 callback;

    public BooleanResultCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String str = (String) value;
        int i = ConfigCenterActivity.stable;
        boolean z = false;
        if (str != null) {
            String obj = StringsKt.trim((CharSequence) str).toString();
            if (obj != null && (obj.equals("true") || obj.equals("\"true\"") || obj.equals("1"))) {
                z = true;
            }
        }
        this.callback.invoke(Boolean.valueOf(z));
    }
}
