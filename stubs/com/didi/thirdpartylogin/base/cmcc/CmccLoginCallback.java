// Stand-in for the CMCC (China Mobile) one-tap login callback; callers may leave it empty.
package com.didi.thirdpartylogin.base.cmcc;

public interface CmccLoginCallback {

    default void onFailure(Exception e) {
    }
}
