package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseSimpleView;

/**
 * 出入错误
 */
public interface ErrorView extends BaseSimpleView {

    /**
     * Submits the new password typed.
     */
    void submitPassword(String password);
}
