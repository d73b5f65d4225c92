package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * 进度加载
 */
public interface ProgressView extends BaseView {

    /**
     * Loads the bound email and its activation status.
     */
    void loadEmailInfo();

    /**
     * Sends the activation email again.
     */
    void resendActivationEmail();
}
