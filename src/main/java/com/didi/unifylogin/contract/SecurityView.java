package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface SecurityView extends ILoginBaseView {

    /**
     * Phone number and area code are supplied separately as strings.
     */
    String getPhoneNumber();

    String getAreaCode();
}
