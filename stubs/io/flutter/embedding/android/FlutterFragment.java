// Stand-in for the Flutter embedding's io.flutter.embedding.android.FlutterFragment: it holds the
// engine, taken from its host when the host provides one, and has the host configure it.
package io.flutter.embedding.android;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragment extends Fragment {
    private FlutterEngine flutterEngine;
    private boolean isFlutterEngineFromHost;

    void attach(FlutterFragmentActivity host) {
        // Flutter's fragment gets its engine in onAttach; this stub gets it only when attach is
        // called.
        flutterEngine = host.provideFlutterEngine(host);
        isFlutterEngineFromHost = flutterEngine != null;
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(host);
        }
        host.configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** True when the engine came from the host, which then registers the plugins itself. */
    public boolean isFlutterEngineInjected() {
        return isFlutterEngineFromHost;
    }
}
