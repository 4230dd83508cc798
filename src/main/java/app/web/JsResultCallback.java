package app.web;

import android.webkit.ValueCallback;

import com.bugsnag.android.y1_2;

/**
 * Logs the result of the login script that a LoginRunnable ran.
 */
public final class JsResultCallback implements ValueCallback<String> {
    public final int mode;
    public final LoginRunnable runnable;

    public JsResultCallback(int mode, LoginRunnable runnable) {
        this.mode = mode;
        this.runnable = runnable;
    }

    @Override
    public void onReceiveValue(String value) {
        y1_2.p("MainActivity", "login script " + mode + " returned " + value);
    }
}
