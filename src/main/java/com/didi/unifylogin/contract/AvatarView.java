package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface AvatarView extends ILoginBaseView {

    /**
     * Exposes the email address typed, as a string.
     */
    String getEmail();
}
