/*
 * Holds the single PageLoadTracker, created when this class first loads, which is when launch
 * timing starts.
 */
package app.state;

import app.progress.PageLoadTracker;

public final class LoadState {
    public static final PageLoadTracker tracker = new PageLoadTracker();
}
