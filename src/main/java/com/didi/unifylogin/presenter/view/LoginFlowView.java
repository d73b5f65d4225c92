package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * 流程管理
 */
public interface LoginFlowView extends BaseView {

    /**
     * 显示下一页
     */
    void showNext();

    /**
     * 关闭整个登录流程
     */
    void closeFlow();
}
