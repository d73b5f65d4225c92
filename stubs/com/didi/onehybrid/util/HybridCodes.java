// Stand-in for OneHybrid's HybridCodes: the request type codes a FusionRequest carries.
package com.didi.onehybrid.util;

public final class HybridCodes {

    private HybridCodes() {
    }

    public static int of(int code) {
        return code;
    }
}
