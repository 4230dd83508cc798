/*
 * Callback through which a request reports a message and whether it succeeded.
 */
package app.callback;

public interface ResultListener {
    void onResult(String message, boolean ok);
}
