package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseSimpleView;

/**
 * 提醒
 */
public interface HintView extends BaseSimpleView {

    /**
     * 显示提醒
     *
     * @param tips 提醒文本
     */
    void showTip(String tips);

    /**
     * 隐藏提醒
     */
    void hideTip();
}
