package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseSimpleView;

/**
 * 处理结果的View
 */
public interface ResultView extends BaseSimpleView {
}
