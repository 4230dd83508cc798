// Stand-in for utilcode's GsonUtils, a library served only as an Android archive: the one shared
// Gson.
package com.blankj.utilcode.util;

import com.google.gson.Gson;

public final class GsonUtils {
    /**
     * A default Gson, whereas utilcode's shared one also serializes nulls and leaves HTML
     * unescaped.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
