// Adapter for shrunk kotlin-stdlib names the app calls: contains and split of kotlin.text.StringsKt.
package kotlin.text;

import java.util.List;

public final class v_2 {
    public static boolean n(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static List<String> G(CharSequence text, String[] delimiters, int limit, int mask) {
        return StringsKt.split(text, delimiters, false, limit);
    }
}
