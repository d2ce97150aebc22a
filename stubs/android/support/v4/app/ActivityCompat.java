// Stand-in for the support library's ActivityCompat: hands on to the framework's permission calls;
// the permission check comes from the context helper a_2, as in the library.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.a_2;

public final class ActivityCompat extends a_2 {
    private ActivityCompat() {
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23 here; the library's ActivityCompat also works on older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
