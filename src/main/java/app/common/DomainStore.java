/*
 * Single shared holder of two domain lists that other code fills and reads.
 */
package app.common;

import java.util.ArrayList;

/**
 * The domain lists of the config data: the site's speed domains and the statistics API domains.
 * The available (detected) domains are AppInfo.cacheList.
 */
public final class DomainStore {
    private static final DomainStore INSTANCE = new DomainStore();

    /**
     * Plain ArrayLists with no locking here, so callers must coordinate access across threads.
     */
    public final ArrayList<String> speedDomains = new ArrayList<>();
    public final ArrayList<String> apiDomains = new ArrayList<>();

    public static DomainStore getInstance() {
        return INSTANCE;
    }
}
