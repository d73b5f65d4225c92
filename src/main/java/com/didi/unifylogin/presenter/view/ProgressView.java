package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * 进度加载
 */
public interface ProgressView extends BaseView {

    /**
     * 显示加载动画
     */
    void showProgress();

    /**
     * 隐藏加载动画
     */
    void hideProgress();
}
