// Stand-in for the push SDK's message: the payload bytes the server sent.
package com.didi.sdk.push;

import okio.ByteString;

public final class PushMsg {
    public final ByteString payload;

    PushMsg(ByteString payload) {
        this.payload = payload;
    }
}
