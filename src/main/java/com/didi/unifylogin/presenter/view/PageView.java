package com.didi.unifylogin.presenter.view;

import com.didi.thirdpartylogin.base.ThirdPartyChannel;
import com.didi.unifylogin.base.contract.BaseView;

/**
 * 页面控制
 */
public interface PageView extends BaseView {

    /**
     * Looks up the roles of the phone typed, once the user agreement is ticked.
     */
    void lookUpRoles();

    /**
     * Goes to retrieving an account whose phone is no longer used.
     */
    void retrieveAccount();

    /**
     * Opens the login page of a role's login type.
     */
    void openLoginPage(int loginType);

    /**
     * Logs in with a third-party channel.
     */
    void loginByChannel(ThirdPartyChannel channel);
}
