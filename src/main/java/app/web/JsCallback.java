package app.web;

import android.webkit.ValueCallback;

import com.bugsnag.android.y1_2;

/**
 * Logs the result of a script injected into the main page; mode tells which script.
 */
public final class JsCallback implements ValueCallback<String> {
    public final int mode;

    public JsCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public void onReceiveValue(String value) {
        y1_2.p("MainActivity", "script " + mode + " returned " + value);
    }
}
