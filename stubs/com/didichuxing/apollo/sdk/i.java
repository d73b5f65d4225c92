// Stand-in for Apollo's scrambled experiment: a(key, default) is getParam.
package com.didichuxing.apollo.sdk;

public final class i {

    private final ApolloExperiment experiment;

    i(ApolloExperiment experiment) {
        this.experiment = experiment;
    }

    public <T> T a(String key, T defaultValue) {
        return experiment.getParam(key, defaultValue);
    }
}
