/*
 * Looks up string resources by name at runtime, and holds the main activity and its loading text
 * view for code that updates that text.
 */
package app.common;

import android.app.Activity;
import android.view.View;

import com.speed.client.CCAppClient;

/**
 * The app's strings by name, and the main screen's loading text that shows page progress.
 */
public final class LocaleStrings {
    private static final LocaleStrings INSTANCE = new LocaleStrings();

    public Activity activity;
    public View progressView;

    public static LocaleStrings getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        int id = CCAppClient.context.getResources().getIdentifier(key, "string", CCAppClient.context.getPackageName());
        // getIdentifier returns 0 when no string of that name exists; the key itself is then
        // returned, so a missing resource shows its name.
        return id == 0 ? key : CCAppClient.context.getString(id);
    }
}
