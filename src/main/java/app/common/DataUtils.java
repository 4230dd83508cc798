/*
 * Helpers for the config data: decoding its Base64 text and checking that a string parses as an
 * HTTP URL.
 */
package app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;

public final class DataUtils {

    /**
     * The config data's transport encoding: Base64 of UTF-8 text. Bad input throws
     * IllegalArgumentException.
     */
    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * An http or https URL with a host.
     */
    public static boolean isValidUrl(String url) {
        // HttpUrl.parse returns null for text it cannot parse, such as a missing scheme or a
        // scheme other than http or https.
        return url != null && HttpUrl.parse(url) != null;
    }
}
