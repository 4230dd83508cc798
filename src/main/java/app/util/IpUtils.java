/*
 * Decides whether a domain entry points at a bare IP address. It strips scheme, path, brackets and
 * port, then matches IPv4 or a loose IPv6 pattern.
 */
package app.util;

import java.util.regex.Pattern;

public final class IpUtils {
    /**
     * Each octet allows 250 to 255, 200 to 249, or one to three digits below 200, so 256 fails.
     */
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
    /**
     * Needs at least two colons; it checks the characters used, not the number of groups.
     */
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F]*:[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

    /**
     * True when the entry's host is an IPv4 or IPv6 literal, with or without scheme, port and path.
     */
    public static boolean isIp(String entry) {
        // entry must not be null, since trim is called on it directly.
        String host = entry.trim();
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        if (host.startsWith("[") && host.indexOf(']') > 0) {
            host = host.substring(1, host.indexOf(']'));
        } else if (host.indexOf(':') >= 0 && host.indexOf(':') == host.lastIndexOf(':')) {
            // One colon is a port; an IPv6 literal has several.
            host = host.substring(0, host.indexOf(':'));
        }
        return IPV4.matcher(host).matches() || IPV6.matcher(host).matches();
    }
}
