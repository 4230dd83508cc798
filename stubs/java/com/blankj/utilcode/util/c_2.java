// Adapter for a shrunk helper name the app calls: the one shared Gson.
package com.blankj.utilcode.util;

import com.google.gson.Gson;

public final class c_2 {
    private static final Gson GSON = new Gson();

    public static Gson a() {
        return GSON;
    }
}
