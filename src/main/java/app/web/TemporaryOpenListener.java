/*
 * A long press turns on app logging for this process and saves temporarily_open as true in
 * preferences; returning false leaves the long press unconsumed.
 */
package app.web;

import android.view.View;

import app.common.AppLog;
import app.common.AppPrefs;

public final class TemporaryOpenListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        AppLog.enabled = true;
        AppPrefs.get().edit().putBoolean("temporarily_open", true).apply();
        return false;
    }
}
