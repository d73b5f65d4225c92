package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * 输入框相关的View
 */
public interface InputView extends BaseView {

    /**
     * 弹出提示信息
     *
     * @param msg 提示信息
     */
    void showMessage(String msg);

    /**
     * 显示重试
     */
    void showRetry();

    /**
     * 清除输入框
     */
    void clear();

    /**
     * 隐藏键盘
     */
    void hideKeyboard();
}
