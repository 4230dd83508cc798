/*
 * Lazily builds two shared OkHttp clients, caches them in static fields and hands out the proxy
 * client whenever it exists. Both clients use a 10 s connect timeout, a 20 s read timeout and
 * retry on connection failure.
 */
package app.network;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import app.core.CoreState;

public abstract class HttpClientProvider {

    public static OkHttpClient defaultClient;
    public static OkHttpClient proxyClient;

    public static OkHttpClient buildClient() {
        // The proxy client is built once, on the first call after CoreState.proxyConfig supplies a
        // proxy. After that proxyClient is non-null, so later changes to proxyConfig do not
        // rebuild it.
        if (CoreState.proxyConfig != null && proxyClient == null && CoreState.proxyConfig.getProxy() != null) {
            Log.d("Request", "init proxy okhttp");
            proxyClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .proxy(CoreState.proxyConfig == null ? null : CoreState.proxyConfig.getProxy())
                    .sslSocketFactory(CoreState.proxyConfig == null ? null : CoreState.proxyConfig.getSslSocketFactory(),
                            CoreState.proxyConfig == null ? null : CoreState.proxyConfig.getTrustManager())
                    .hostnameVerifier(CoreState.proxyConfig == null ? null : CoreState.proxyConfig.getHostnameVerifier())
                    .build();
            Log.d("Request", "set proxy address");
        }

        // defaultClient is created on the first call whether or not a proxy client exists.
        if (defaultClient == null) {
            Log.d("Request", "init default okhttp");
            defaultClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        // Once proxyClient is set, every later call returns it.
        if (proxyClient != null) {
            return proxyClient;
        } else {
            return defaultClient;
        }
    }

}
