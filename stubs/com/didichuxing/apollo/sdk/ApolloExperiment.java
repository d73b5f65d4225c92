// Stand-in for Apollo's experiment: its name, whether it is on, and its parameters.
package com.didichuxing.apollo.sdk;

import java.util.Map;

public class ApolloExperiment {

    private final String name;
    private final boolean allowed;
    private final ApolloExperimentParams params;

    ApolloExperiment(String name, boolean allowed, Map<String, Object> values) {
        this.name = name;
        this.allowed = allowed;
        this.params = new ApolloExperimentParams(values);
    }

    public String getName() {
        return name;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public ApolloExperimentParams getParams() {
        return params;
    }

    public <T> T getParam(String key, T defaultValue) {
        return params.get(key, defaultValue);
    }
}
