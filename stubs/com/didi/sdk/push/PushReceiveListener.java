// Stand-in for the push SDK's message listener: gets the messages of the key it was registered for.
package com.didi.sdk.push;

public interface PushReceiveListener {
    void onReceive(PushResponse response);
}
