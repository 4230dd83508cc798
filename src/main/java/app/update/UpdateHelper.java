/*
 * Downloads an APK from apkUrl with the shared HTTP client and streams it into update.apk in the
 * app cache folder. While it does so it posts percentage updates to the dialog's bar and text,
 * then posts an install intent on the main thread. Every failure goes to ErrorReporter and ends
 * the flow without a message in the dialog: a transport error, a non-2xx status or an I/O error
 * while saving. Network work runs on OkHttp's callback thread, and only the view and activity
 * calls go through CCAppClient.mainHandler.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.speed.client.CCAppClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.common.AppLog;
import app.network.HttpClientProvider;
import app.report.ErrorReporter;
import app.ui.ProgressUpdater;
import app.web.UpdateDialog;

/**
 * Downloads the update into the cache folder, showing its progress in the dialog, then opens the
 * installer.
 */
public final class UpdateHelper {
    public final String apkUrl;

    public UpdateHelper(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void start(final UpdateDialog dialog) {
        // Taken up front so the callback thread can reach the cache folder and start the
        // installer.
        final Context context = dialog.getContext();
        AppLog.d("UpdateHelper", "download " + apkUrl);
        Request request = new Request.Builder().url(apkUrl).build();
        // enqueue returns at once, so start never blocks the click handler that calls it.
        HttpClientProvider.buildClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ErrorReporter.instance.reportError(apkUrl, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return for
                // a failed status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        ErrorReporter.instance.reportError(apkUrl, response.code() + "," + response.message());
                        return;
                    }
                    // The fixed name means each download overwrites the previous file.
                    final File file = new File(context.getCacheDir(), "update.apk");
                    // contentLength is -1 when the server sends no length; then no progress is
                    // posted during the download, only the final 100.
                    long total = body.contentLength();
                    long done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                // Computed in long before the cast, so large files do not
                                // overflow. For example, 3,000,000 of 12,000,000 bytes gives 25.
                                // One post is made per chunk read.
                                showProgress(dialog, (int) (done * 100 / total));
                            }
                        }
                    }
                    // Reached only after both file streams are closed, so the installer sees the
                    // complete file.
                    showProgress(dialog, 100);
                    CCAppClient.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The package-archive MIME type routes the intent to the system's
                            // package installer.
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context
                            // is not an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                        }
                    });
                } catch (IOException e) {
                    // Catches failures while reading the body or writing the file; a partly
                    // written file stays in the cache.
                    ErrorReporter.instance.reportError(apkUrl, e.getMessage());
                }
            }
        });
    }

    /**
     * Views may only be touched on the main thread, so the bar and the text get the same percent
     * through one post.
     */
    private static void showProgress(final UpdateDialog dialog, final int percent) {
        CCAppClient.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.progressBar.setProgress(percent);
                new ProgressUpdater(percent, 1, dialog.percentText).run();
            }
        });
    }
}
