/*
 * Exercises the screens opened around the main page: the sign-in library started by LoginRunnable,
 * the browser sign-in activity, the plain web activity, the update dialog's download and install,
 * and the long press that turns logging on. Each test resets state, builds its activity through
 * Robolectric, and then checks started intents, activity results, evaluated scripts or prefs.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.speed.client.CCAppClient;
import com.speed.client.CCMainActivity;
import com.speed.client.CCWebActivity;
import com.speed.client.third_login.TgLoginActivity;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.TestSupport;
import app.common.AppLog;
import app.common.AppPrefs;
import app.login.LoginScope;
import app.sdk.LineSdkState;
import app.update.UpdateHelper;

/** The login, web and update screens, and the log switch. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void lineLoginStartsTheSignInScreenAndPassesItsTokenToThePage() {
        CCMainActivity activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
        // Running LoginRunnable with type 1 starts the library's sign-in activity for a result
        // with request code 10003, passes the channel id and scopes as serializable extras, and
        // marks the library state as initialized.
        new LoginRunnable(activity, "channel-1", 1).run();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10003, signIn.requestCode);
        assertEquals(LineAuthenticationActivity.class.getName(), signIn.intent.getComponent().getClassName());
        LineAuthenticationConfig config = (LineAuthenticationConfig) signIn.intent.getSerializableExtra("authentication_config");
        assertEquals("channel-1", config.tokenConfig.channelId);
        LineAuthenticationParams params = (LineAuthenticationParams) signIn.intent.getSerializableExtra("authentication_params");
        assertEquals(Arrays.asList(LoginScope.PROFILE, LoginScope.OPENID_CONNECT, LoginScope.EMAIL), params.scopes);
        assertTrue(LineSdkState.initialized);

        // A result without an access_token extra sends nothing to the page.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());
        // With a token, the page's third-login callback is called with type 3 and the token as its
        // payload.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-9"));
        assertEquals("javascript:window.SpeedPackageThirdLoginCallback({type:3,payload:{access_token:'tok-9'}})",
                shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void telegramLoginFinishesOnlyOnItsResultMarker() {
        Intent start = new Intent().putExtra("url", "https://oauth.example/auth");
        TgLoginActivity activity = Robolectric.buildActivity(TgLoginActivity.class, start).setup().get();
        assertEquals("https://oauth.example/auth", shadowOf(activity.webView).getLastLoadedUrl());
        // A navigation without the tgAuthResult marker leaves the screen open.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, TestSupport.request("https://oauth.example/next"));
        assertFalse(activity.isFinishing());

        // The marker's value, "abc", taken from the URL fragment, is returned as the data extra
        // together with RESULT_OK.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, TestSupport.request("https://site.example/#tgAuthResult=abc"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("abc", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void webScreenShowsItsUrlAndFinishesWhenThePageClosesItsWindow() {
        Intent start = new Intent().putExtra("url", "https://help.example/");
        CCWebActivity activity = Robolectric.buildActivity(CCWebActivity.class, start).setup().get();
        assertEquals("https://help.example/", shadowOf(activity.webView).getLastLoadedUrl());
        // When the page closes its own window, the screen finishes with RESULT_OK.
        shadowOf(activity.webView).getWebChromeClient().onCloseWindow(activity.webView);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void updateDialogDownloadsShowingProgressThenOpensTheInstallerAndReportsAFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            CCMainActivity activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
            // A body of exactly 20000 bytes lets the size of the saved file be checked exactly.
            server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[20000])));
            UpdateDialog dialog = new UpdateDialog(activity);
            // The helper is replaced so the download comes from the mock server.
            dialog.updateHelper = new UpdateHelper(server.url("/app.apk").toString());
            dialog.show();
            assertEquals("OK", dialog.updateButton.getText().toString());
            dialog.updateButton.performClick();

            // The download runs in the background, and the installer intent is then started on the
            // application, so that is what the test waits for.
            assertTrue(TestSupport.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null));
            Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", installer.getType());
            // The intent's data points at the downloaded file, and its length matches the 20000
            // bytes served.
            assertEquals(20000, new java.io.File(installer.getData().getPath()).length());
            assertEquals(100, dialog.progressBar.getProgress());
            assertEquals("100%", dialog.percentText.getText().toString());

            // Failure reports now go to this same server. The APK request is taken first so that
            // the loop below reads only later requests.
            AppInfo.pointerDomain = "http://127.0.0.1:" + server.getPort();
            server.takeRequest();
            // The queue is empty now, so fail-fast answers 404 and this second download fails.
            dialog.updateButton.performClick();
            // The launch's own failing config requests report to the same pointer domain.
            String report;
            do {
                report = server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8();
            } while (!report.contains(dialog.updateHelper.apkUrl));
            // The failure message is the status code and the reason joined by a comma.
            assertTrue(report, report.contains("\"msg\":\"404,Client Error\""));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void longPressOnTheLoadingTextTurnsTheLogOnForThisAndLaterLaunches() {
        CCMainActivity activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
        // A long press turns logging on and saves the temporarily_open flag to prefs.
        activity.progressView.performLongClick();
        assertTrue(AppLog.enabled);
        assertTrue(AppPrefs.get().getBoolean("temporarily_open", false));

        AppLog.enabled = false;
        ((CCAppClient) activity.getApplication()).onCreate();
        assertTrue(AppLog.enabled);
    }
}
