package com.didi.unifylogin.config;

import android.text.TextUtils;

import com.didi.unifylogin.store.LoginStore;

import java.util.List;

/**
 * What the account flows need to know of the account's cell before they start.
 */
public final class CellStateHelper {

    private CellStateHelper() {
    }

    /** No server tips are kept between flows, so the deletion page shows its built-in ones. */
    public static List<String> getDeleteAccountTips() {
        return null;
    }

    /** Retrieving an account by a new cell is always offered. */
    public static boolean isRetrieveDisabled() {
        return false;
    }

    /** The old cell is asked for first when the app does not know the account's cell. */
    public static boolean shouldVerifyOldCell() {
        return TextUtils.isEmpty(LoginStore.getInstance().getCell());
    }
}
