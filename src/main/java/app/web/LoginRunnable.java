/*
 * Runs one of two login steps for the main activity, chosen by mode. Mode 0 passes the received
 * access token into the page by calling a JavaScript callback on the activity's WebView. Any other
 * mode builds LINE authentication params and a config from token, starts a one-time background
 * task, and launches the LINE SDK's authentication activity for a result with request code 10003,
 * which the activity has to handle.
 */
package app.web;

import android.content.Intent;
import android.webkit.WebView;

import app.background.BackgroundTask;
import app.common.AppLog;
import app.config.LineTokenConfig;
import app.login.LoginScope;
import app.sdk.LineSdkState;

import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.speed.client.CCMainActivity;

import java.util.Arrays;
import java.util.concurrent.Executors;

public final class LoginRunnable implements Runnable {

    public final int mode;
    public final CCMainActivity activity;
    public final String token;

    public LoginRunnable(CCMainActivity activity, String token, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AppLog.d("MainActivity", "access token received");
                WebView view = activity.webView;
                // The page must define window.SpeedPackageThirdLoginCallback; the token is placed
                // inside a single-quoted literal and the script's result goes to JsResultCallback
                // with mode 0 and this runnable.
                view.evaluateJavascript("javascript:window.SpeedPackageThirdLoginCallback({type:3,payload:{access_token:'" + token + "'}})", new JsResultCallback(0, this));
                return;
            default:
                try {
                    LineAuthenticationParams.Builder paramsBuilder = new LineAuthenticationParams.Builder();
                    // The LINE login asks for the profile, OpenID Connect and email scopes.
                    paramsBuilder.scopes(Arrays.asList(LoginScope.PROFILE, LoginScope.OPENID_CONNECT, LoginScope.EMAIL));
                    LineAuthenticationParams lineAuthenticationParams = new LineAuthenticationParams(paramsBuilder);
                    LineTokenConfig lineTokenConfig = new LineTokenConfig(token);
                    LineAuthenticationConfig lineAuthenticationConfig = new LineAuthenticationConfig(lineTokenConfig);
                    // The static flag is set before the task is queued, so background task 11 is
                    // queued only the first time this branch runs in the process.
                    if (!LineSdkState.initialized) {
                        LineSdkState.initialized = true;
                        Executors.newSingleThreadExecutor().execute(new BackgroundTask(11, activity.getApplicationContext()));
                    }
                    Intent intent = new Intent(activity, LineAuthenticationActivity.class);
                    // These extra keys are the ones LineAuthenticationActivity reads its config
                    // and params from.
                    intent.putExtra("authentication_config", lineAuthenticationConfig);
                    intent.putExtra("authentication_params", lineAuthenticationParams);
                    activity.startActivityForResult(intent, 10003);
                    return;
                } catch (Exception e) {
                    // A failure while building the params or starting the activity is only logged;
                    // the page gets no callback.
                    AppLog.d("LINE_ERROR", e.getMessage());
                    return;
                }
        }
    }
}
