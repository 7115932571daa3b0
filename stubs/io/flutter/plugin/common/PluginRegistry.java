// Stand-in for io.flutter.plugin.common.PluginRegistry (Flutter embedding): only the listener that
// an activity binding hands permission results to.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
