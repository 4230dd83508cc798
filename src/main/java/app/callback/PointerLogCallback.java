/*
 * Logs under one tag whether an upload to the pointer domain ended in an exception or got an HTTP
 * answer, giving the exception message or the status code.
 */
package app.callback;

import app.common.AppLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Logs the outcome of an upload to the known pointer domain; ResponseCallback has already
 * re-queued the logs of a failed one.
 */
public final class PointerLogCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        AppLog.d("PointerDomainV2Request", "upload failed: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Any status counts as answered here, 4xx and 5xx included, since only the code is logged.
        AppLog.d("PointerDomainV2Request", "upload answered: " + response.code());
    }
}
