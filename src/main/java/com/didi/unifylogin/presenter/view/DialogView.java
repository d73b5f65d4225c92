package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * The password-change page's submit.
 */
public interface DialogView extends BaseView {

    void changePassword();
}
