// Stand-in for Apollo's parameter collector: gathers the pairs a ParamsProvider adds.
package com.didichuxing.apollo.sdk.params;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsCollector {

    private final Map<String, String> params = new LinkedHashMap<>();

    public ParamsCollector put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
