/*
 * Ends the local session when a response carries status 10008: the login manager logs out and the
 * user manager clears its session. Any other status is left alone.
 */
package com.didi.aam.thanos.network;

import android.support.annotation.NonNull;

import com.didi.aam.App;
import com.didi.aam.thanos.bean.BaseBean;

public class SessionChecker {

    public static void handleStatus(@NonNull BaseBean bean) {
        if (bean.status == 10008) {
            App app = App.getInstance();
            app.getLoginManager().logout(app.getContext());
            app.getUserManager().clearSession(app.getContext());
        }
    }
}
