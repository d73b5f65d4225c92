package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface NicknameView extends ILoginBaseView {

    /**
     * Exposes the nickname this screen holds, as a string.
     */
    String getName();

}
