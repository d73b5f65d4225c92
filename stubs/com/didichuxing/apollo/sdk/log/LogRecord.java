// Stand-in for Apollo's log record: the key/value pairs of one toggle lookup.
package com.didichuxing.apollo.sdk.log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LogRecord {

    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public Set<Map.Entry<String, String>> entries() {
        return values.entrySet();
    }
}
