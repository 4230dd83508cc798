// Plain stand-in for the push service: no registration is made here, so there is no id.
package com.engagelab.privates.core.api;

import android.content.Context;

public final class MTCorePrivatesApi {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
