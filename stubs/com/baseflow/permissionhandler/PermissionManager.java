// Stand-in for com.baseflow.permissionhandler.PermissionManager (permission_handler_android). As in
// the plugin, the class is package-private, and its request state (pendingRequestCount,
// requestResults, activity, successCallback) and determinePermissionStatus(int) are private: code
// outside com.baseflow.permissionhandler reaches it only as Flutter's
// PluginRegistry.RequestPermissionsResultListener.
package com.baseflow.permissionhandler;

import java.util.Map;

final class PermissionManager {
    private PermissionManager() {
    }

    interface RequestPermissionsSuccessCallback {
        void onSuccess(Map<Integer, Integer> results);
    }
}
