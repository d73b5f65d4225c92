package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * Contract for pages whose open dialog the presenter can close.
 */
public interface DialogView extends BaseView {

    void dismissDialog();
}
