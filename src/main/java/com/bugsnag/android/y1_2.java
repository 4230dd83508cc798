package com.bugsnag.android;

import android.util.Log;

/**
 * The app's log. Nothing is written until the switch q is on.
 */
public final class y1_2 {
    public static boolean q = false;

    public static void p(String tag, String msg) {
        if (q) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
