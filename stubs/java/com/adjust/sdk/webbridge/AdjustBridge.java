// Plain stand-in for the attribution service's web bridge: registers nothing.
package com.adjust.sdk.webbridge;

import android.app.Application;
import android.webkit.WebView;

public final class AdjustBridge {
    /**
     * Returns nothing here, whereas Adjust's web bridge returns its bridge instance.
     */
    public static void registerAndGetInstance(Application application, WebView webView) {
    }
}
