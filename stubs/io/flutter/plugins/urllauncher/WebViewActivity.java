// Stand-in for url_launcher_android's io.flutter.plugins.urllauncher.WebViewActivity (a Flutter plugin,
// not served here): the activity that shows a launched URL in its WebView.
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
    /**
     * Stays null here; the plugin's activity creates the WebView in onCreate.
     */
    public WebView webview;
}
