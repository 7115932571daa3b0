// Stand-in for the Flutter embedding's io.flutter.plugin.platform.PlatformView: an Android view
// shown inside the Flutter view.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {

    View getView();

    /** Called once when the Dart side disposes the view. */
    void dispose();
}
