/*
 * Acts as the OkHttp callback for a pointer-log upload to one candidate domain, and also as a byte
 * source and stream reader, all through the single apiUrl field. On failure or an unsuccessful
 * response it asks PointerDomainLogs to try the next domain. On success it stores the URL as
 * AppInfo.pointerDomain and uploads again to it. Built with the int constructor and mode 2, apiUrl
 * holds the charset name "UTF-8", which readStream uses for decoding; other modes leave it null.
 */
package app.web;

import android.text.TextUtils;

import app.common.AppLog;
import app.compress.GzipUtils;
import app.io.StreamReader;
import app.net.ByteSource;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class PointerDomainRequest implements Callback, ByteSource, StreamReader {
    public String apiUrl;

    public PointerDomainRequest(int mode) {
        String apiUrl = (mode != 2) ? null : "UTF-8";
        this.apiUrl = apiUrl;
    }

    public PointerDomainRequest(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    @Override // app.net.ByteSource
    public byte[] getGzipBytes() {
        // Two equal literals are compared, so apiUrl's bytes in the platform default charset are
        // always compressed; an IOException yields null.
        if (TextUtils.equals("gzip", "gzip")) {
            try {
                byte[] bytes = this.apiUrl.getBytes();
                return GzipUtils.compress(new ByteArrayInputStream(bytes));
            } catch (IOException unused) {
                return null;
            }
        }
        return null;
    }

    @Override // app.io.StreamReader
    public String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // apiUrl is the charset name here. Lines are joined without their breaks, so "a\nb"
            // reads as "ab".
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, this.apiUrl));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
        } catch (Throwable th) {
            // The reader is closed on both the failing and the normal path.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            throw th;
        }
        bufferedReader.close();
        return sb.toString();
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException iOException) {
        AppLog.d("PointerDomainV2Request", "onFailure API = " + this.apiUrl + "  " + iOException.getMessage());
        PointerDomainLogs.uploadNext();
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) {
        boolean isSuccessful = response.isSuccessful();
        AppLog.d("PointerDomainV2Request", "onResponse API: " + isSuccessful);
        String str = this.apiUrl;
        // isSuccessful is true only for HTTP codes 200 to 299; any other code moves on to the next
        // candidate domain.
        if (!isSuccessful) {
            AppLog.d("PointerDomainV2Request", "onResponse API failure:" + str);
            PointerDomainLogs.uploadNext();
            return;
        }
        // Storing the domain before uploadToDomain makes that call upload to this URL instead of
        // walking the candidate list.
        AppInfo.pointerDomain = str;
        AppLog.d("PointerDomainV2Request", "onResponse API:" + str);
        PointerDomainLogs.uploadToDomain();
    }
}
