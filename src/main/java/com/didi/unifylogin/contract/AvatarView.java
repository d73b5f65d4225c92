package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface AvatarView extends ILoginBaseView {

    /**
     * Exposes the avatar URL as a string.
     */
    String getAvatarUrl();
}
