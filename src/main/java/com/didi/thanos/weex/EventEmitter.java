package com.didi.thanos.weex;

import java.util.Map;

/**
 * Hands events to the Weex page shown by a container.
 */
public interface EventEmitter {

    void fireEvent(String ref, String event, Map<String, Object> params);

    void fireGlobalEvent(String event, Map<String, Object> params);
}
