package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface NicknameView extends ILoginBaseView {

    /**
     * Exposes the phone number this screen holds, normalized, as a string.
     */
    String getPhone();

}
