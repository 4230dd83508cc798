// Plain stand-in for the LINE sign-in SDK's state: whether its one-time preparation was queued.
package app.sdk;

public final class LineSdkState {
    public static boolean initialized;
}
