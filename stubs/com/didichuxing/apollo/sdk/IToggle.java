// Stand-in for Apollo's toggle: whether it is on and the experiment (parameters) behind it.
package com.didichuxing.apollo.sdk;

public interface IToggle {

    boolean allow();

    ApolloExperiment getExperiment();
}
