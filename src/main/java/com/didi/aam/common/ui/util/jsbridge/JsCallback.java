/*
 * Receives the status that a bridge method reports back to the calling page script.
 */
package com.didi.aam.common.ui.util.jsbridge;

import com.didi.aam.common.jsbridge.annotation.ParamResponseStatus;

public interface JsCallback {
    void onResult(@ParamResponseStatus ResponseStatus status);
}
