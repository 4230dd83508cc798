/*
 * Finds which available domain the web view shows by URL prefix and loads the next one in
 * cacheList, wrapping at the end. With no other domain it reloads the current page.
 */
package app.web;

import com.speed.client.CCMainActivity;

/**
 * After a load error, moves the main page to the available domain after the one showing, or
 * reloads when there is no other.
 */
public final class PageErrorTask implements Runnable {
    public final CCMainActivity activity;

    public PageErrorTask(CCMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Read before taking the lock; getUrl can be null before any load, and then no entry
        // matches.
        String current = activity.webView.getUrl();
        String next = null;
        synchronized (AppInfo.cacheList) {
            int size = AppInfo.cacheList.size();
            int showing = -1;
            for (int i = 0; i < size; i++) {
                if (current != null && current.startsWith((String) AppInfo.cacheList.get(i))) {
                    showing = i;
                    break;
                }
            }
            // Example: size 3 with index 2 showing gives 0, and no match (-1) also gives 0. Size 1
            // with index 0 showing gives 0, the same index, so the page reloads.
            int after = size == 0 ? -1 : (showing + 1) % size;
            if (after >= 0 && after != showing) {
                next = (String) AppInfo.cacheList.get(after);
            }
        }
        // The web view is called after the lock is released, so cacheList is not held during
        // loading.
        if (next == null) {
            activity.webView.reload();
        } else {
            activity.loadDomain(next);
        }
    }
}
