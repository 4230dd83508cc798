/*
 * Maps each domain to the config URL that listed it, so failure reports can name the source.
 */
package app.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which config URL gave each domain, so that a domain's failure report names it.
 */
public final class DomainRecorder {
    public static final DomainRecorder instance = new DomainRecorder();

    private final Map<String, String> sources = new ConcurrentHashMap<>();

    public void record(String configUrl, List<String> domains) {
        for (String domain : domains) {
            // A domain listed by several configs keeps the URL of the last record call.
            sources.put(domain, configUrl);
        }
    }

    public String sourceOf(String domain) {
        String configUrl = sources.get(domain);
        // An unrecorded domain maps to itself, so a report always names something.
        return configUrl == null ? domain : configUrl;
    }
}
