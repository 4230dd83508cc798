/*
 * Click handler whose mode picks the action; mode 0 hands the dialog to its UpdateHelper to start
 * the APK download.
 */
package app.web;

import android.view.View;

/**
 * Mode 0 is the update dialog's button: it starts the download.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final UpdateDialog dialog;

    public DialogClickListener(int mode, UpdateDialog dialog) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // Each click calls start again, so repeated clicks each begin a download.
                dialog.updateHelper.start(dialog);
                return;
            default:
                return;
        }
    }
}
