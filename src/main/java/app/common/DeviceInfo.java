/*
 * Reads device identity for requests: the Android ID, the device model and the app's version name,
 * plus a push id that callers set.
 */
package app.common;

import android.os.Build;
import android.provider.Settings;

import com.speed.client.CCAppClient;

public final class DeviceInfo {

    /**
     * Empty until some caller assigns it.
     */
    public static String pushId = "";

    public static String getDeviceId() {
        return Settings.Secure.getString(CCAppClient.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String getVersion() {
        try {
            return CCAppClient.context.getPackageManager().getPackageInfo(CCAppClient.context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
