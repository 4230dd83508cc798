/*
 * Builds the ordered list of config data URLs to try and resets the rotation index to zero.
 */
package app.web;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.common.AppPrefs;

/**
 * The config data URLs that ConfigDataRequest takes in rotation, and the index of the next one.
 */
public final class ConfigUrls {
    public static final List urls = new ArrayList();
    public static int index = 0;

    /**
     * The URLs cached by the last launch's config data come first, then the manifest's serverCfg.
     */
    public static void fill() {
        // Clearing first means a second fill replaces the list rather than appending to it.
        urls.clear();
        index = 0;
        for (String key : new String[]{"oss_domain_v1", "oss_url_v1"}) {
            // Each pref holds URLs joined by #@#. Split drops trailing empties, so a#@#b#@# gives
            // a and b, while an empty pref gives one empty string that the check below skips.
            for (String url : AppPrefs.get().getString(key, "").split("#@#")) {
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }
        String[] serverCfg = AppInfo.getServerConfig();
        // serverCfg entries are added unfiltered; null adds nothing.
        if (serverCfg != null) {
            for (String url : serverCfg) {
                urls.add(url);
            }
        }
    }
}
