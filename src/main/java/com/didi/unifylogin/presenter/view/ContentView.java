package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * 内容刷新
 */
public interface ContentView extends BaseView {
    /**
     * 刷新内容
     */
    void refresh();
}
