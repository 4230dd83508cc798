/*
 * Stages of launch and page loading whose times PageLoadTracker records.
 */
package app.common;

public enum PageEvent {
    LOAD_CONFIG, PAGE_START, PAGE_FINISH, PAGE_ERROR, PAGE_SSL_ERROR
}
