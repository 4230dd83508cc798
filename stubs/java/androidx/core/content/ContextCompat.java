// Stand-in for androidx.core's ContextCompat (an AAR no reachable registry serves): hands on to the platform.
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Unlike androidx, no non-null check on the permission name comes before the platform
        // call.
        return context.checkSelfPermission(permission);
    }
}
