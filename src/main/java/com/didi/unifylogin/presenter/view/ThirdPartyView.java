package com.didi.unifylogin.presenter.view;

import com.didi.thirdpartylogin.base.ThirdPartyChannel;
import com.didi.unifylogin.base.contract.BaseView;

/**
 * 第三方登录事件回调通知
 */
public interface ThirdPartyView extends BaseView {

    /**
     * Binds the channel to the account through the channel's own login.
     */
    void bindChannel(ThirdPartyChannel channel);

    /**
     * Loads the channels bound to the account.
     */
    void loadAuthList();

    /**
     * Asks whether to unbind the channel, and unbinds it when confirmed.
     */
    void confirmUnbind(ThirdPartyChannel channel);
}
