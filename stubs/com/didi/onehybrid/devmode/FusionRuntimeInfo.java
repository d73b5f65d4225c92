// Stand-in for OneHybrid's FusionRuntimeInfo: what a bridge has been asked to run, in order.
package com.didi.onehybrid.devmode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FusionRuntimeInfo {
    private final List<String> calls = new ArrayList<>();

    public synchronized void recordCall(String module, String method) {
        calls.add(module + "." + method);
    }

    public synchronized List<String> getCalls() {
        return Collections.unmodifiableList(new ArrayList<>(calls));
    }
}
