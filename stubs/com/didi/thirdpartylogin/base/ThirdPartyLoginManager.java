// Stand-in for the maker's third-party sign-in manager. No sign-in SDK is present: no channel is
// available, and the CMCC one-tap login reports failure to its callback.
package com.didi.thirdpartylogin.base;

import android.content.Context;
import android.view.View;

import com.didi.thirdpartylogin.base.cmcc.CmccLoginCallback;

import java.util.Collections;
import java.util.List;

public final class ThirdPartyLoginManager {

    private static final ThirdPartyLoginManager INSTANCE = new ThirdPartyLoginManager();

    private ThirdPartyLoginManager() {
    }

    public static ThirdPartyLoginManager getInstance() {
        return INSTANCE;
    }

    public static List<ThirdPartyChannel> getChannels() {
        return Collections.emptyList();
    }

    /** loginView is the page the operator's login would show; no operator service is present. */
    public void startCmccLogin(Context context, View loginView, CmccLoginCallback callback) {
        if (callback != null) {
            callback.onFailure(new IllegalStateException("CMCC one-tap login service is not available"));
        }
    }
}
