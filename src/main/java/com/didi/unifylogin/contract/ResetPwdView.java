package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface ResetPwdView extends ILoginBaseView {

    /**
     * Shows a plain text message on the password-reset screen.
     */
    void showMessage(String msg);

}
