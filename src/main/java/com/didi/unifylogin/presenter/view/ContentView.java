package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * 内容刷新
 */
public interface ContentView extends BaseView {
    /**
     * Looks up the identity of the phone typed.
     */
    void lookUpIdentity();
}
