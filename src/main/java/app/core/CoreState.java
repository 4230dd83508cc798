/*
 * Holds the process-wide proxy settings that HttpClientProvider reads when it builds its client.
 */
package app.core;

public final class CoreState {
    /**
     * Set by a caller that routes the app's requests through a proxy; null otherwise.
     */
    public static ProxyConfig proxyConfig;
}
