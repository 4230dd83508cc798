/*
 * Runnable that writes a percentage into a TextView; it touches a view, so it must run on the main
 * thread.
 */
package app.ui;

import android.widget.TextView;

/**
 * Mode 1 shows a percentage.
 */
public final class ProgressUpdater implements Runnable {
    public final int value;
    public final int mode;
    public final TextView view;

    public ProgressUpdater(int value, int mode, TextView view) {
        this.value = value;
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                // For example, value 42 shows 42%; other modes leave the view unchanged.
                view.setText(value + "%");
                return;
            default:
                return;
        }
    }
}
