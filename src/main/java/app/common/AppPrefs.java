/*
 * Opens the app's private preferences file app_prefs through the application context, and writes
 * single strings asynchronously with apply.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.speed.client.CCAppClient;

public final class AppPrefs {

    public static SharedPreferences get() {
        // CCAppClient.onCreate must have set appContext before the first call.
        return CCAppClient.appContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        get().edit().putString(key, value).apply();
    }
}
