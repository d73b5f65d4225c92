package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface PhoneView extends ILoginBaseView  {

    /**
     * Exposes the new email address this screen holds, as a string.
     */
    String getNewEmail();

}
