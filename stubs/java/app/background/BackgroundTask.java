// Plain stand-in for the LINE sign-in SDK's background work. Mode 11 is its one-time preparation,
// which has nothing to prepare here.
package app.background;

import android.content.Context;

import app.common.AppLog;

public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Context context;

    public BackgroundTask(int mode, Context context) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        AppLog.d("BackgroundTask", "mode " + mode + ": nothing to prepare");
    }
}
