// Stand-in for the push SDK's received message: the push message of one MESSAGE frame.
package com.didi.sdk.push;

public final class PushMsgResponse extends PushResponse {
    private final PushMsg pushMsg;

    PushMsgResponse(PushMsg pushMsg) {
        this.pushMsg = pushMsg;
    }

    public PushMsg getPushMsg() {
        return pushMsg;
    }
}
