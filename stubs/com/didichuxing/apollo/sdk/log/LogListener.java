// Stand-in for Apollo's log listener, which the app implements.
package com.didichuxing.apollo.sdk.log;

public interface LogListener {

    void onLog(LogRecord log);

    void onError(ErrorRecord log);
}
