/*
 * Immutable bundle of a proxy and the TLS pieces a proxied HTTP client is built with: socket
 * factory, trust manager and hostname verifier.
 */
package app.core;

import java.net.Proxy;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class ProxyConfig {
    private final Proxy proxy;
    private final SSLSocketFactory sslSocketFactory;
    /**
     * The test builds this trust manager and the socket factory from the same SSLContext init, so
     * keep the two paired.
     */
    private final X509TrustManager trustManager;
    private final HostnameVerifier hostnameVerifier;

    /**
     * Nothing is checked for null here; each value is stored as given and returned unchanged by
     * its getter.
     */
    public ProxyConfig(Proxy proxy, SSLSocketFactory sslSocketFactory, X509TrustManager trustManager, HostnameVerifier hostnameVerifier) {
        this.proxy = proxy;
        this.sslSocketFactory = sslSocketFactory;
        this.trustManager = trustManager;
        this.hostnameVerifier = hostnameVerifier;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }
}
