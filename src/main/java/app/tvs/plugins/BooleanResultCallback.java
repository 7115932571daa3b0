/*
 * Adapts a WebView ValueCallback to a boolean function. The received string is trimmed and counts
 * as true only when it is true, "true" in quotes, or 1; null or any other text gives false.
 */
package app.tvs.plugins;

import kotlin.jvm.functions.Function1;

import kotlin.text.StringsKt;

import android.webkit.ValueCallback;

public final class BooleanResultCallback implements ValueCallback {
    public final Function1 callback;

    public BooleanResultCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        boolean isTrue = false;
        if (result != null) {
            String trimmed = StringsKt.trim((CharSequence) result).toString();
            if (trimmed != null && (trimmed.equals("true") || trimmed.equals("\"true\"") || trimmed.equals("1"))) {
                isTrue = true;
            }
        }
        this.callback.invoke(Boolean.valueOf(isTrue));
    }
}
