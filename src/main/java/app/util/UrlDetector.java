/*
 * Sends a GET to each domain in parallel through the shared client. Domains answering with a 2xx
 * status are added once to AppInfo.cacheList. Entries that are not valid URLs, and probes that
 * fail or get another status, are reported through ErrorReporter under the config URL that listed
 * the domain. pendingCount rises before each enqueue and falls as each probe ends, and a thread
 * waiting on it as a monitor is woken when it reaches zero.
 */
package app.util;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import app.common.AppLog;
import app.network.HttpClientProvider;
import app.report.ErrorReporter;
import app.web.AppInfo;

/**
 * Probes domains with a GET; those that answer 2xx become available in AppInfo.cacheList. The
 * pendingCount monitor is notified when no probe is left running.
 */
public final class UrlDetector {
    public final AtomicInteger pendingCount = new AtomicInteger();

    public void detect(List<String> domains) {
        for (final String domain : domains) {
            Request request;
            try {
                // Request.Builder.url throws IllegalArgumentException for text that is not an http
                // or https URL; such entries are reported and never counted.
                request = new Request.Builder().url(domain).build();
            } catch (IllegalArgumentException e) {
                report(domain, e.getMessage());
                continue;
            }
            // Raised before the call is enqueued, since finish may run on another thread as soon
            // as enqueue returns.
            pendingCount.incrementAndGet();
            HttpClientProvider.buildClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    report(domain, e.getMessage());
                    finish();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Only the status is needed, so the body is closed at once; code and message
                    // stay readable afterwards.
                    response.close();
                    if (response.isSuccessful()) {
                        AppLog.d("UrlDetect", "available: " + domain);
                        // Readers such as PageErrorTask and CCMainActivity lock cacheList too, and
                        // the contains check keeps each domain once.
                        synchronized (AppInfo.cacheList) {
                            if (!AppInfo.cacheList.contains(domain)) {
                                AppInfo.cacheList.add(domain);
                            }
                        }
                    } else {
                        report(domain, response.code() + "," + response.message());
                    }
                    // Both outcomes call finish exactly once for each counted probe.
                    finish();
                }
            });
        }
    }

    /** The failure report names the config URL that gave the domain. */
    private static void report(String domain, String reason) {
        ErrorReporter.instance.reportError(DomainRecorder.instance.sourceOf(domain), domain + "," + reason);
    }

    /**
     * The decrement and notifyAll run under the same lock a waiter holds, so a waiter that checks
     * the count inside synchronized(pendingCount) cannot miss the wake-up. An empty domain list
     * counts nothing and never notifies.
     */
    private void finish() {
        synchronized (pendingCount) {
            if (pendingCount.decrementAndGet() == 0) {
                AppLog.d("UrlDetect", "notify");
                pendingCount.notifyAll();
            }
        }
    }
}
