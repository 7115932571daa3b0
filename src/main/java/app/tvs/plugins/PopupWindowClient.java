/*
 * Handles a page's request for a new window by building a fresh WebView, wiring a
 * UrlOverrideClient to it, and handing it back through the WebViewTransport in the message. kind 0
 * serves a ConfigCenterActivity; any other kind serves a WebViewActivity and builds the popup with
 * its webview's context.
 */
package app.tvs.plugins;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.example.tvs.ConfigCenterActivity;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class PopupWindowClient extends WebChromeClient {
    public final int kind;
    public final Activity activity;

    public PopupWindowClient(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        switch (this.kind) {
            case 0:
                ConfigCenterActivity activity = (ConfigCenterActivity) this.activity;
                Object message = resultMsg != null ? resultMsg.obj : null;
                boolean configured = false;
                WebView.WebViewTransport transport = message instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) message : null;
                // Without a transport there is nothing to hand the WebView to, so false is
                // returned and no window is made.
                if (transport != null) {
                    WebView webView = new WebView(activity);
                    webView.setWebViewClient(new UrlOverrideClient(0, activity));
                    transport.setWebView(webView);
                    // sendToTarget returns the filled transport to WebView, which completes the
                    // window creation.
                    resultMsg.sendToTarget();
                    configured = true;
                }
                return configured;
            default:
                // Passing this lets the client reach the WebViewActivity through the activity
                // field.
                UrlOverrideClient client = new UrlOverrideClient(1, this);
                WebView popup = new WebView(((WebViewActivity) this.activity).webview.getContext());
                popup.setWebViewClient(client);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
                resultMsg.sendToTarget();
                return true;
        }
    }
}
