// Stand-in for the third-party sign-in callback; callers may leave it empty.
package com.didi.thirdpartylogin.base;

public interface ThirdPartyLoginCallback {

    default void onFailure(Exception e) {
    }
}
