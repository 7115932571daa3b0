// Stand-in for the Flutter embedding's io.flutter.plugin.platform.PlatformViewRegistry: where plugins
// register a factory per view type.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {

    /** Returns false, and changes nothing, when a factory is already registered for viewTypeId. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
