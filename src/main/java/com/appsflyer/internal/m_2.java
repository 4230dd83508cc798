package com.appsflyer.internal;

import app.web.PointerDomainLogs;

/**
 * Mode 17 uploads the pointer-domain logs.
 */
public final class m_2 implements Runnable {
    public final int mode;

    public m_2(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 17:
                PointerDomainLogs.uploadToDomain();
                return;
            default:
                return;
        }
    }
}
