/*
 * Debug log gate that passes messages to the Android log only while enabled is on.
 */
package app.common;

import android.util.Log;

/**
 * The app's log. Nothing is written until the switch enabled is on.
 */
public final class AppLog {
    public static boolean enabled = false;

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
