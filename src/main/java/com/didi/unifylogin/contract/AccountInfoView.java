package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface AccountInfoView extends ILoginBaseView {

    /**
     * Exposes the name, last name and ID number this screen holds, all as strings.
     */
    String getName();

    String getLastName();

    String getIdNum();
}
