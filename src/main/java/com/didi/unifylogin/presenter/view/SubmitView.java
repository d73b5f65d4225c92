package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * The ID-info page's submit.
 */
public interface SubmitView extends BaseView {
    void submitIdInfo();
}
