// Stand-in for androidx.core.app.ActivityCompat (androidx.core, served only as an .aar): only the
// permission-rationale helper, which on API 23+ asks the Activity itself.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    protected ActivityCompat() {
    }

    /**
     * Asks the activity even below API 23, where the library gives false.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
