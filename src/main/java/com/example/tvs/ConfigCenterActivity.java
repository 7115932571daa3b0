package com.example.tvs;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.tvs.plugins.BooleanResultCallback;
import app.tvs.plugins.ConfigFinishCallback;
import app.tvs.plugins.PopupWindowClient;

/**
 * The config center: a WebView page opened on the URL it is started with. Popups hand their URL to
 * this page's WebView. After loading, the page's "finished?" script is polled until it answers
 * true; on back, a false answer closes the page.
 */
public final class ConfigCenterActivity extends Activity {
    /** The page's "finished?" script. */
    static final String FINISHED_SCRIPT = "";
    public WebView webView;
    /** True while a "finished?" check is in flight. */
    public boolean scriptPending;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView view = new WebView(this);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // These two settings let a page's window.open reach PopupWindowClient, which passes the
        // popup's URL to this WebView.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        view.setWebChromeClient(new PopupWindowClient(this, 0));
        this.webView = view;
        setContentView(view);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            view.loadUrl(url);
        }
        // The first check runs as loading starts, not once the page has loaded.
        checkFinished(0);
    }

    /** Runs the "finished?" script; its answer goes to ConfigFinishCallback of the given mode. */
    public final void checkFinished(int mode) {
        // Set before evaluating, so a back press meanwhile does not start a second check.
        this.scriptPending = true;
        this.webView.evaluateJavascript(FINISHED_SCRIPT, new BooleanResultCallback(new ConfigFinishCallback(this, mode)));
    }

    @Override
    public final void onBackPressed() {
        // Back never closes the page itself: it starts a mode 1 check, or does nothing while one
        // is pending.
        if (!this.scriptPending) {
            checkFinished(1);
        }
    }

    @Override
    protected final void onDestroy() {
        this.webView.destroy();
        super.onDestroy();
    }
}
