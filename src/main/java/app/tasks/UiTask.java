/*
 * Runnable that performs one UI action chosen by mode. CCMainActivity runs mode 22 to grant a web
 * page's pending permission request once the user has allowed it.
 */
package app.tasks;

import android.webkit.PermissionRequest;

/**
 * Mode 22 grants a page's permission request the resources it asked for.
 */
public final class UiTask implements Runnable {
    public final int mode;
    public final Object target;

    public UiTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 22:
                PermissionRequest request = (PermissionRequest) target;
                // Grants every resource the page asked for, not a subset.
                request.grant(request.getResources());
                return;
            // Other modes do nothing.
            default:
                return;
        }
    }
}
