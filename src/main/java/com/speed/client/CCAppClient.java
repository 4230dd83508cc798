/*
 * Application entry that runs before any activity. It stores the application context and a
 * main-thread Handler in statics that the rest of the app reads, then restores the log switch from
 * preferences.
 */
package com.speed.client;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.common.AppLog;
import app.common.AppPrefs;

public class CCAppClient extends Application {

    public static Context appContext;
    public static Context context;
    public static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Both fields hold the same application context object.
        context = appContext;
        // Built on the main looper, so everything posted through it runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        // The log switch stays on across launches once TemporaryOpenListener turned it on.
        if (AppPrefs.get().getBoolean("temporarily_open", false)) {
            AppLog.enabled = true;
        }
    }
}
