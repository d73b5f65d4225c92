// Stand-in for the maker's third-party sign-in channel (a social or operator login). No sign-in
// service is present: a login started on a channel reports failure to its callback.
package com.didi.thirdpartylogin.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class ThirdPartyChannel {

    public abstract int getIconResource();

    public abstract String getName();

    /** "Operator" for the mobile operator's one-tap login. */
    public abstract String getType();

    public abstract String getChannel();

    public abstract boolean isAvailable();

    public void login(Context context, ThirdPartyLoginCallback callback) {
        fail(callback);
    }

    public void startLogin(Activity activity, ThirdPartyLoginCallback callback) {
        fail(callback);
    }

    /** No sign-in activity is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void fail(ThirdPartyLoginCallback callback) {
        if (callback != null) {
            callback.onFailure(new IllegalStateException("sign-in service for " + getChannel() + " is not available"));
        }
    }
}
