/*
 * Shared OkHttp callback with two modes: mode 0 finishes a PointerDomainRequest upload, and any
 * other mode reports to a ResultListener. In mode 0 every outcome clears
 * PointerDomainLogs.uploading. A transport failure or a non-2xx status puts the request's entries
 * back into PointerDomainLogs.logs, and then the call is forwarded to the optional wrapped
 * Callback. In other modes owner is unused and callback must be a ResultListener, which gets
 * either the error message or the status code, message and body.
 */
package app.network;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.callback.ResultListener;
import app.common.AppLog;
import app.web.PointerDomainLogs;

public final class ResponseCallback implements Callback {
    public final int mode;
    public final HttpClientProvider owner;
    public final Object callback;

    public ResponseCallback(HttpClientProvider owner, Object callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        switch (mode) {
            case 0: {
                AppLog.d("PointerDomainV2Request", "onFailure");
                // uploading is cleared outside the class lock, before the entries are re-queued.
                PointerDomainLogs.uploading = false;
                // Failed reports are put back into PointerDomainLogs.logs under the class lock and
                // saved only when autoFlush is set, before callback1 may upload them elsewhere.
                List<String> reports = ((PointerDomainRequest) owner).domains;
                synchronized(PointerDomainLogs.class) {
                    PointerDomainLogs.logs.addAll(reports);
                    if (PointerDomainLogs.autoFlush) {
                        PointerDomainLogs.saveLogs();
                    }
                }
                Callback callback1 = (Callback) callback;
                if (callback1 != null) {
                    callback1.onFailure(call, e);
                }
                return;
            }
            default:
                ((ResultListener) callback).onResult(e.getMessage(), false);
                e.printStackTrace();
                return;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (mode) {
            case 0:
                try {
                    PointerDomainLogs.uploading = false;
                    // The body is read in full here for logging, so it is already consumed by the
                    // time callback1 receives the response.
                    AppLog.d("PointerDomainV2Request", "onResponse :" + response.body().string());
                    // A non-2xx status re-queues the entries the same way a transport failure
                    // does.
                    if (!response.isSuccessful()) {
                        List<String> reports = ((PointerDomainRequest) owner).domains;
                        synchronized (PointerDomainLogs.class) {
                            PointerDomainLogs.logs.addAll(reports);
                            if (PointerDomainLogs.autoFlush) {
                                PointerDomainLogs.saveLogs();
                            }
                        }
                    }
                    Callback callback1 = (Callback) callback;
                    if (callback1 != null) {
                        callback1.onResponse(call, response);
                    }
                } catch (Exception exception) {
                    // A body that cannot be read counts as a failed upload.
                    exception.printStackTrace();
                    // Only IOExceptions go to onFailure, which re-queues the entries and forwards
                    // to callback1; other exceptions are only printed.
                    if (exception instanceof IOException) {
                        onFailure(call, (IOException) exception);
                    }
                }
                return;
            default:
                try {
                    String body = response.body().string();
                    ResultListener listener = (ResultListener) callback;
                    // Success means the body equals "ok" ignoring case; for example, code 200,
                    // message "OK" and body "ok" give "200OKok" and true, because the parts are
                    // joined with no separator.
                    boolean isOk = "ok".equalsIgnoreCase(body);
                    listener.onResult(response.code() + response.message() + body, isOk);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ((ResultListener) callback).onResult(exception.getMessage(), false);
                }
                return;
        }
    }
}
