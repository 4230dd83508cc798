package app.web;

import android.view.View;

import app.common.AppPrefs;

import com.bugsnag.android.y1_2;

public final class TemporaryOpenListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        y1_2.q = true;
        AppPrefs.get().edit().putBoolean("temporarily_open", true).apply();
        // Returns false so the long click is not consumed and other handling still runs.
        return false;
    }
}
