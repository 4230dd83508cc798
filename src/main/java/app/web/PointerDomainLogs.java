/*
 * Buffers log entries in a static list and uploads them in batches to a reporting domain.
 * uploadToDomain uses AppInfo.pointerDomain once it holds a domain; otherwise uploadNext takes the
 * next candidate from DomainStore's apiDomains. The PointerDomainRequest callback then either
 * stores that domain and uploads again, or moves on to the next candidate. The list methods are
 * synchronized on the class, and the uploading flag stops upload from sending while it is set.
 */
package app.web;

import android.text.TextUtils;

import app.callback.PointerLogCallback;
import app.common.AppLog;
import app.common.AppPrefs;
import app.common.DomainStore;
import app.common.DataUtils;

import java.util.ArrayList;

import okhttp3.Callback;

public abstract class PointerDomainLogs {

    /**
     * Set when a batch is sent; while true, upload returns without sending anything.
     */
    public static boolean uploading = false;

    // 日志列表
    public static final ArrayList logs = new ArrayList();

    /**
     * 是否自动保存日志到本地
     */
    public static boolean autoFlush = false;

    public static void uploadNext() {

        try {
            if (DomainStore.getInstance().apiDomains.size() > 0) {

                // The candidate is removed from the shared list, so a failed domain is not taken
                // from it again; an invalid URL is dropped without moving on to the next one.
                Object obj = DomainStore.getInstance().apiDomains.remove(0);
                if (obj == null) {
                    return;
                }

                String url = obj.toString();
                if (DataUtils.isValidUrl(url)) {
                    // The PointerDomainRequest callback calls uploadNext again on failure, so the
                    // candidates are walked one domain per request.
                    upload(url, new PointerDomainRequest(url));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized static int logCount() {
        return logs.size();
    }

    /**
     * 添加日志
     */
    public synchronized static void addLog() {
        // Each call appends the same fixed entry; with autoFlush on, the whole list is rewritten
        // to preferences.
        logs.add("tag_aaa");
        if (autoFlush) {
            saveLogs();
        }

        AppLog.d("PointerDomainV2Request", "plogs=" + logs.size());
    }

    /**
     * 获取缓存日志列表
     */
    public synchronized static ArrayList drainLogs() {
        // The copy is made and the shared list emptied under the class lock, so entries added
        // afterwards go into the next batch.
        ArrayList nc = new ArrayList();
        nc.addAll(logs);
        logs.clear();
        if (autoFlush) {
            saveLogs();
        }

        return nc;
    }


    /**
     * 保存日志
     */
    public synchronized static void saveLogs() {
        try {
            StringBuilder sb = new StringBuilder();
            for (Object obj : logs) {
                // Each entry is followed by "#@#", e.g. entries a and b give "a#@#b#@#".
                sb.append(obj).append("#@#");
            }
            AppPrefs.putString("pointerV2Logs", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传缓存的日志
     */
    public synchronized static void upload(String url, Callback callback) {
        // An empty buffer returns before the uploading flag is checked or set.
        if (logCount() == 0) {
            return;
        }
        if (uploading) {
            return;
        }

        uploading = true;
        // Uses the network package's PointerDomainRequest, not the one in this package, and gives
        // it the drained batch.
        app.network.PointerDomainRequest pdr = new app.network.PointerDomainRequest(url, drainLogs());
        pdr.reportPointer(callback);

    }

    public static void uploadToDomain() {
        if (TextUtils.isEmpty(AppInfo.pointerDomain)) {
            uploadNext();
        } else {
            upload(AppInfo.pointerDomain, new PointerLogCallback());
        }

    }

}
