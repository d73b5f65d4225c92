package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * The new-email page's submit.
 */
public interface ResetEmailView extends BaseView {
    void submitNewEmail();
}
