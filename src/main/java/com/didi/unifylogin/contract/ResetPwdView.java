package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface ResetPwdView extends ILoginBaseView {

    /**
     * Sets the password field's text.
     */
    void setPassword(String password);

}
