package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * 输入框相关的View
 */
public interface InputView extends BaseView {

    /**
     * Logs in with the password typed.
     */
    void loginByPassword(String password);

    /**
     * Logs in again once a captcha asked for has passed.
     */
    void retryAfterCaptcha();

    /**
     * Goes to resetting a forgotten password.
     */
    void forgetPassword();

    /**
     * Switches to code login.
     */
    void switchToCodeLogin();
}
