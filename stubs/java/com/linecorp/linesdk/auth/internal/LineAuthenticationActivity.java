// Plain stand-in for the LINE sign-in screen: it signs nobody in and returns at once, cancelled.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.os.Bundle;

public final class LineAuthenticationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
