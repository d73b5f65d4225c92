// Stand-in for Apollo's provider of extra request parameters, which the app implements.
package com.didichuxing.apollo.sdk.params;

public interface ParamsProvider {

    void addParams(ParamsCollector env);
}
