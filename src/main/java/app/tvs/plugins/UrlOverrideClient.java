/*
 * Redirects a popup WebView's navigation into the app's main WebView and then destroys the popup.
 * Both kinds return true, so the popup itself never loads the URL. kind 0 owns a
 * ConfigCenterActivity and uses its webView; any other kind owns a PopupWindowClient and uses its
 * WebViewActivity's webview.
 */
package app.tvs.plugins;

import kotlin.jvm.internal.Intrinsics;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.tvs.ConfigCenterActivity;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class UrlOverrideClient extends WebViewClient {
    public final int kind;
    public final Object owner;

    public UrlOverrideClient(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(request, "request");
                WebView webview = ((ConfigCenterActivity) this.owner).webView;
                // webView is a late-set field on the activity; if it was never assigned, an
                // uninitialized-property exception is thrown before the URL is used.
                if (webview == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                webview.loadUrl(request.getUrl().toString());
                // The popup exists only to capture this URL, so it is destroyed once the URL is
                // handed off (in both kinds).
                view.destroy();
                return true;
            default:
                ((WebViewActivity) ((PopupWindowClient) this.owner).activity).webview.loadUrl(request.getUrl().toString());
                view.destroy();
                return true;
        }
    }
}
