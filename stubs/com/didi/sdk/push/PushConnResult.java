// Stand-in for the push SDK's connection result: retCode 0 when the server accepted the connection.
package com.didi.sdk.push;

public final class PushConnResult {
    private final int retCode;
    private final int subCode;

    PushConnResult(int retCode, int subCode) {
        this.retCode = retCode;
        this.subCode = subCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public int getSubCode() {
        return subCode;
    }
}
