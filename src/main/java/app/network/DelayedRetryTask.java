/*
 * Runnable posted on the main handler that drives ConfigDataRequest's retry loop. Mode 0 resends
 * at once. Any other mode only returns to scheduleRetry while AppInfo.cacheList or
 * AppInfo.pointerDomain is empty, and otherwise ends the loop.
 */
package app.network;

import android.text.TextUtils;

import app.common.AppLog;
import app.web.AppInfo;

public final class DelayedRetryTask implements Runnable {
    public final int mode;
    public final ConfigDataRequest request;

    public DelayedRetryTask(ConfigDataRequest request, int mode) {
        this.mode = mode;
        this.request = request;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AppLog.d("HttpConfigDataRequest", "retrySendRequest");
                request.sendRequest();
                break;
            case 1:
                if (AppInfo.cacheList.isEmpty() || TextUtils.isEmpty(AppInfo.pointerDomain)) {
                    request.scheduleRetry();
                }
                break;
            // Mode 2 from handleConfigData lands here and acts like mode 1.
            default:
                if (AppInfo.cacheList.isEmpty() || TextUtils.isEmpty(AppInfo.pointerDomain)) {
                    request.scheduleRetry();
                }
                break;
        }
    }
}
