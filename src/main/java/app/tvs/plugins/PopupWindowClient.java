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

    public PopupWindowClient(Activity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        switch (this.kind) {
            case 0:
                ConfigCenterActivity activity = (ConfigCenterActivity) this.activity;
                Object transport = resultMsg != null ? resultMsg.obj : null;
                boolean configured = false;
                WebView.WebViewTransport transport2 = transport instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) transport : null;
                if (transport2 != null) {
                    WebView webView = new WebView(activity);
                    webView.setWebViewClient(new UrlOverrideClient(0, activity));
                    transport2.setWebView(webView);
                    // The popup WebView must be set on the transport before the message is sent,
                    // or the new window has nothing to attach to.
                    resultMsg.sendToTarget();
                    configured = true;
                }
                return configured;
            default:
                UrlOverrideClient client = new UrlOverrideClient(1, this);
                WebView webView2 = new WebView(((WebViewActivity) this.activity).webview.getContext());
                webView2.setWebViewClient(client);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(webView2);
                resultMsg.sendToTarget();
                return true;
        }
    }
}
