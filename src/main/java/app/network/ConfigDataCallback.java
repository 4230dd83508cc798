/*
 * Handles the result of one config data fetch started by ConfigDataRequest.sendRequest, turning
 * each outcome into parsing or the fallback path. Failures and empty bodies are reported to
 * ErrorReporter with the request URL. A transport failure only starts the fallback while
 * AppInfo.cacheList is empty, whereas an empty body always does.
 */
package app.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.common.AppLog;
import app.report.ErrorReporter;
import app.web.AppInfo;

public final class ConfigDataCallback implements Callback {
    public final ConfigDataRequest request;

    public ConfigDataCallback(ConfigDataRequest request) {
        this.request = request;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        AppLog.d("HttpConfigDataRequest", "onFailure");
        ErrorReporter.instance.reportError(call.request().url().toString(), e.getMessage());
        // When detected domains already exist, a transport failure keeps them in use and schedules
        // nothing from here.
        if (AppInfo.cacheList.isEmpty()) {
            ConfigDataRequest.useFallbackConfig(request);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        AppLog.d("HttpConfigDataRequest", "请求configdata返回: ");
        String responseStr = "";
        try {
            if (response.isSuccessful()) {
                responseStr = response.body().string();
            } else {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-2xx status and an unreadable body both leave responseStr empty, so both end here
        // with the status code and message reported.
        if (TextUtils.isEmpty(responseStr)) {
            ErrorReporter.instance.reportError(call.request().url().toString(), response.code() + "," + response.message());
            ConfigDataRequest.useFallbackConfig(request);
        } else {
            request.handleConfigData(response.request().url().toString(), responseStr, false);
        }
    }
}
