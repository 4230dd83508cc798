/*
 * Lazily builds one client id per install: reads cid from the preferences, or creates a random
 * UUID and saves it when none is stored.
 */
package app.web;

import android.text.TextUtils;

import java.util.UUID;

import app.common.AppPrefs;

/**
 * This install's client id, made on first use and kept in pref "cid".
 */
public final class ClientInfo {
    private static ClientInfo instance;

    public final String cid;

    private ClientInfo(String cid) {
        this.cid = cid;
    }

    /**
     * synchronized so two first callers cannot create different ids; later calls return the cached
     * instance without reading the preferences.
     */
    public static synchronized ClientInfo getInstance() {
        if (instance == null) {
            String cid = AppPrefs.get().getString("cid", "");
            if (TextUtils.isEmpty(cid)) {
                cid = UUID.randomUUID().toString();
                // apply writes asynchronously, while the in-memory instance already holds the id.
                AppPrefs.putString("cid", cid);
            }
            instance = new ClientInfo(cid);
        }
        return instance;
    }
}
