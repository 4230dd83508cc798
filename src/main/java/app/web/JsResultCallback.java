/*
 * Logs, with its mode, the value that a login script returned in the web view.
 */
package app.web;

import android.webkit.ValueCallback;

import app.common.AppLog;

/**
 * Logs the result of the login script that a LoginRunnable ran.
 */
public final class JsResultCallback implements ValueCallback<String> {
    public final int mode;
    /**
     * Held for the LoginRunnable that created it; onReceiveValue never reads it.
     */
    public final LoginRunnable runnable;

    public JsResultCallback(int mode, LoginRunnable runnable) {
        this.mode = mode;
        this.runnable = runnable;
    }

    @Override
    public void onReceiveValue(String value) {
        AppLog.d("MainActivity", "login script " + mode + " returned " + value);
    }
}
