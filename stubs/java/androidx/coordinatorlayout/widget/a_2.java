// Adapter for a shrunk helper name the app calls: appends both strings and returns the text.
package androidx.coordinatorlayout.widget;

public final class a_2 {
    public static String q(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
