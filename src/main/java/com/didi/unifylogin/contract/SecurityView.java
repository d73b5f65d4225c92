package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface SecurityView extends ILoginBaseView {

    /**
     * The old and the new password, as typed.
     */
    String getOldPassword();

    String getNewPassword();
}
