// Stand-in for androidx.core's ActivityCompat (an AAR no reachable registry serves): hands on to the platform.
package androidx.core.app;

import android.app.Activity;

public final class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike androidx, nothing here rejects null or empty permission names before the platform
        // call.
        activity.requestPermissions(permissions, requestCode);
    }
}
