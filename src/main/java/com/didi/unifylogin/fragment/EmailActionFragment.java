/*
 * Reuses the email input page for the email-action state. It hides the description, warning, hint
 * and other-way views, and accepts any non-empty text as valid input.
 */
package com.didi.unifylogin.fragment;

import android.text.TextUtils;
import android.view.View;

import com.didi.unifylogin.utils.LoginState;

public class EmailActionFragment extends EmailInputFragment {

    @Override
    protected void initData() {
        super.initData();
        if (descView != null) {
            descView.setVisibility(View.GONE);
        }
        if(warnView != null) {
            warnView.setVisibility(View.GONE);
        }
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        if (otherWayView != null) {
            otherWayView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isInputValid() {
        // Any non-empty text passes with no format check. For example, "abc" is accepted.
        return !TextUtils.isEmpty(emailEdit.getText());
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_EMAIL_ACTION;
    }
}
