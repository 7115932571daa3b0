// Stand-in for the Flutter embedding's io.flutter.embedding.android.FlutterFragmentActivity: an
// activity that hosts a FlutterFragment under the tag "flutter_fragment" and configures its engine;
// its content is a plain view standing for the Flutter view, in which platform views are shown.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;

public class FlutterFragmentActivity extends FragmentActivity {
    protected static final String TAG_FLUTTER_FRAGMENT = "flutter_fragment";
    protected FlutterFragment flutterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterFragment = (FlutterFragment) getSupportFragmentManager().findFragmentByTag(TAG_FLUTTER_FRAGMENT);
        if (flutterFragment == null) {
            flutterFragment = new FlutterFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, flutterFragment, TAG_FLUTTER_FRAGMENT).commit();
        }
        flutterFragment.attach(this);
        // Flutter's activity shows a FlutterView here; this stub shows an empty FrameLayout that
        // only holds platform views.
        FrameLayout flutterView = new FrameLayout(this);
        setContentView(flutterView);
        getFlutterEngine().getPlatformViewsController().attachToView(flutterView);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        if (flutterFragment != null && flutterFragment.isFlutterEngineInjected()) {
            return;
        }
        GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterFragment.getFlutterEngine();
    }
}
