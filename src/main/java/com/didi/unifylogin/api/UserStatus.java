package com.didi.unifylogin.api;

import com.didi.unifylogin.store.LoginStore;

/**
 * What the phone lookup told of the user (its usertype): 0 has a password, 1 is new, 2 has none.
 */
public final class UserStatus {
    private static final UserStatus INSTANCE = new UserStatus();

    private UserStatus() {
    }

    public static UserStatus getInstance() {
        return INSTANCE;
    }

    public boolean isNewUser() {
        return LoginStore.getInstance().getUserType() == 1;
    }

    public boolean isPasswordSet() {
        return LoginStore.getInstance().getUserType() == 0;
    }
}
