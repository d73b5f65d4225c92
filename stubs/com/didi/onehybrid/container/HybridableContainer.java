// Stand-in for OneHybrid's HybridableContainer: the page host modules work for. A container may make
// and keep module instances itself; when it gives none, HybridBridge makes them.
package com.didi.onehybrid.container;

import android.app.Activity;

public interface HybridableContainer {

    Activity getActivity();

    FusionWebView getWebView();

    default Object getExportModuleInstance(Class clz) {
        return null;
    }

    default UpdateUIHandler getUpdateUIHandler() {
        return null;
    }
}
