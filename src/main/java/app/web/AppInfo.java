/*
 * Holds process-wide static state for the web shell and reads build-time values from the app
 * manifest's meta-data. getMetaString and getMetaInt look up the current package's meta-data
 * bundle and fall back to an empty string or zero when the lookup throws. getServerConfig parses
 * one such string as a JSON string array, and getSiteCode prefers the stored preference over the
 * manifest value. isFirstLaunch reads a preference flag once per process, writes "1" back, and
 * caches the value it read, so every later call in the same process gives the same answer.
 */
package app.web;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.common.AppLog;
import app.common.AppPrefs;

import com.blankj.utilcode.util.GsonUtils;
import com.speed.client.CCAppClient;

import java.util.ArrayList;

public abstract class AppInfo {

    public static String pendingText = "";
    public static int pendingCount = 0;

    /**
     * Empty until a pointer-log upload succeeds; PointerDomainRequest.onResponse stores the
     * working URL here, and PointerDomainLogs.uploadToDomain then uploads to it instead of trying
     * the next candidate domain.
     */
    public static String pointerDomain = "";
    public static final ArrayList cacheList = new ArrayList();
    /**
     * Empty means the preference has not yet been read in this process; isFirstLaunch fills it
     * once.
     */
    public static String firstLaunchFlag = "";

    public static String siteCode = "";

    /**
     * 获取应用管理信息
     */
    public static String getMetaString(Context context, String key) {

        String data = "";

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data bundle, metaData is null and the exception is
            // caught, so an empty string is returned; a bundle without the key yields null
            // instead.
            data = ai.metaData.getString(key);

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.d("MainActivity", key);
        }

        return data;
    }

    /**
     * 获取应用管理信息
     */
    public static int getMetaInt(Context context, String key) {
        int data = 0;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // Bundle.getInt gives 0 for a missing key, the same value returned when the lookup
            // throws.
            data = ai.metaData.getInt(key);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static String[] getServerConfig() {

        String[] cfg = new String[] {};
        try {
            String cfgStr = AppInfo.getMetaString(CCAppClient.context, "serverCfg");
            // A parse failure is caught, leaving the empty array created above as the result.
            cfg = GsonUtils.getGson().fromJson(cfgStr, String[].class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cfg;
    }

    public static String getSiteCode() {
        // The preference is read only while the cached field is empty, so an empty stored value is
        // read again on every call.
        if (TextUtils.isEmpty(siteCode)) {
            siteCode = AppPrefs.get().getString("siteCode", "");
        }
        String code = siteCode;
        // With no stored code, the manifest value is used with every 's' removed, e.g. "s123"
        // becomes "123"; that fallback is not cached in siteCode.
        return TextUtils.isEmpty(code) ? AppInfo.getMetaString(CCAppClient.context, "siteCode").replace("s", "") : code;
    }

    /**
     * 首次启动app
     */
    public static boolean isFirstLaunch() {
        try {
            if (TextUtils.isEmpty(firstLaunchFlag)) {
                // A missing key defaults to "0", which marks the first launch.
                firstLaunchFlag = AppPrefs.get().getString("firstLaunch", "0");
                if ("0".equals(firstLaunchFlag)) {
                    // Persisting "1" makes the next process start report false, while the static
                    // field keeps "0", so this process goes on returning true.
                    AppPrefs.putString("firstLaunch", "1");
                }
            }
            return "0".equals(firstLaunchFlag);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
