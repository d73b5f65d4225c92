// Stand-in for the maker's HTTP url registry: keeps the host/path urls registered with it.
package didihttp;

import java.util.LinkedHashSet;
import java.util.Set;

public final class UrlRegistry {

    private static final Set<String> urls = new LinkedHashSet<>();

    private UrlRegistry() {
    }

    @Deprecated
    public static synchronized void register(String url) {
        if (url != null) {
            urls.add(url);
        }
    }
}
