// Stand-in for Apollo's experiment parameters: a value of the default's type, else the default.
package com.didichuxing.apollo.sdk;

import java.util.Map;

public class ApolloExperimentParams {

    private final Map<String, Object> values;

    ApolloExperimentParams(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    <T> T get(String key, T defaultValue) {
        Object value = values.get(key);
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }
}
