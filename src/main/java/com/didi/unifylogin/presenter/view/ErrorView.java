package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseSimpleView;

/**
 * 出入错误
 */
public interface ErrorView extends BaseSimpleView {

    /**
     * 错误弹窗
     *
     * @param msg 错误信息
     */
    void showToast(String msg);
}
