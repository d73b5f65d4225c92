// Stand-in for the push SDK's connection listener: told how connecting to the push server went.
package com.didi.sdk.push;

public interface PushConnectionListener {
    void onConnection(PushConnResult response);
}
