/*
 * Receives the value that evaluateJavascript returned on the main page and logs it with the
 * script's mode number.
 */
package app.web;

import android.webkit.ValueCallback;

import app.common.AppLog;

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
        // WebView delivers the script result as JSON text; it is only logged.
        AppLog.d("MainActivity", "script " + mode + " returned " + value);
    }
}
