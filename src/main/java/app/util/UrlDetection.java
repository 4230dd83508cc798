/*
 * Holds the one shared UrlDetector, so all callers count pending probes on the same monitor.
 */
package app.util;

public final class UrlDetection {
    public static final UrlDetector detector = new UrlDetector();
}
