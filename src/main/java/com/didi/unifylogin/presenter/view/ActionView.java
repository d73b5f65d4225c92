package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * 执行动作
 */
public interface ActionView extends BaseView {

    /**
     * 执行动作
     */
    void performAction();
}
