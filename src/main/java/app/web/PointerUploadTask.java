/*
 * Runnable whose mode 17 starts the pointer-domain log upload when run; every other mode does
 * nothing.
 */
package app.web;

/**
 * Mode 17 uploads the pointer-domain logs.
 */
public final class PointerUploadTask implements Runnable {
    public final int mode;

    public PointerUploadTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 17:
                // Runs on whichever thread executes the task.
                PointerDomainLogs.uploadToDomain();
                return;
            default:
                return;
        }
    }
}
