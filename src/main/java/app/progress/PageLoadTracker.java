/*
 * Stamps each PageEvent with the milliseconds elapsed since the tracker was created, and holds a
 * progress value and a listener for other code to read.
 */
package app.progress;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.common.AppLog;
import app.common.PageEvent;

/**
 * Records when each stage of the launch and of the page load happened, in milliseconds since
 * launch, and holds the page's load progress for its listener.
 */
public final class PageLoadTracker {
    /**
     * elapsedRealtime counts from boot and ignores wall-clock changes, so differences stay valid.
     */
    public final long launchTime = SystemClock.elapsedRealtime();
    public final Map<PageEvent, Long> times = new ConcurrentHashMap<>();
    public int progress;
    public Object listener;

    public void report(PageEvent event) {
        long elapsed = SystemClock.elapsedRealtime() - launchTime;
        // A repeated event overwrites its earlier time, and the concurrent map accepts reports
        // from any thread.
        times.put(event, elapsed);
        AppLog.d("launcheTime", event + ": " + elapsed + "ms");
    }
}
