package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface AccountInfoView extends ILoginBaseView {

    /**
     * Exposes the phone, code and token this screen holds, all as strings.
     */
    String getPhone();

    String getCode();

    String getToken();
}
