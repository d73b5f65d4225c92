/*
 * A confirmation prompt page whose next button moves the flow to the new-code state. The title,
 * list and button text come from PromptFragment.
 */
package com.didi.unifylogin.fragment;

import android.view.View;

import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LoginState;

public class ConfirmSnatchFragment extends PromptFragment {
    @Override
    public void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On each click the state change comes first, followed by two tracking events.
                presenter.transform(LoginState.STATE_NEW_CODE);
                new EventTracker("tone_p_x_phoechge_change_ck").send();
                new EventTracker("tone_p_x_login_confm_ck").send();
            }
        });
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_CONFIRM_SNATCH;
    }

}
