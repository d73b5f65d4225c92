package com.didi.unifylogin.fragment;

import com.didi.unifylogin.utils.LoginState;

/**
 * Before the phone is changed, the current one is confirmed when the app does not know it.
 */
public class PreSetCellFragment extends PhoneFragment {

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_PRE_SET_CELL;
    }
}
