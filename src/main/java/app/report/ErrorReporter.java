/*
 * Logs every failure first, then posts a JSON record of url, msg, domainCount and siteCode to the
 * statistics error path under AppInfo.pointerDomain. Nothing is sent while that domain is empty.
 * The shared instance passes itself twice to ResponseCallback, and the outcome comes back through
 * onResult, which only logs it.
 */
package app.report;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.callback.ResultListener;
import app.common.AppLog;
import app.network.HttpClientProvider;
import app.network.ResponseCallback;
import app.web.AppInfo;

/**
 * Reports a failed URL to the statistics API of the pointer domain once one is known; before
 * that the failure is only logged.
 */
public final class ErrorReporter extends HttpClientProvider implements ResultListener {
    public static final ErrorReporter instance = new ErrorReporter();

    /**
     * Sent as-is with each report; nothing in this class changes it.
     */
    public int domainCount;

    public void reportError(String url, String msg) {
        AppLog.d("ErrorReporter", url + " " + msg);
        String pointerDomain = AppInfo.pointerDomain;
        // TextUtils.isEmpty covers null too, so an unset pointer domain skips the send.
        if (TextUtils.isEmpty(pointerDomain)) {
            return;
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("url", url);
        obj.addProperty("msg", msg);
        obj.addProperty("domainCount", domainCount);
        obj.addProperty("siteCode", AppInfo.getSiteCode());
        // The path is appended to the pointer domain as-is, so the stored domain should have no
        // trailing slash.
        Request request = new Request.Builder()
                .url(pointerDomain + "/hall/api/statistics/domain/error")
                .post(RequestBody.create(MediaType.parse("application/json"), obj.toString()))
                .build();
        // The call is enqueued, so reportError returns before the server answers.
        HttpClientProvider.buildClient().newCall(request).enqueue(new ResponseCallback(this, this, 1));
    }

    @Override
    public void onResult(String message, boolean ok) {
        AppLog.d("ErrorReporter", (ok ? "reported: " : "not reported: ") + message);
    }
}
