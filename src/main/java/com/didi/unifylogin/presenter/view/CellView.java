package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * The new-phone page's submit.
 */
public interface CellView extends BaseView {
    void saveCell();
}
