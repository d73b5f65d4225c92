package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseSimpleView;

/**
 * 提醒
 */
public interface HintView extends BaseSimpleView {

    /**
     * Opens the identity check at the url.
     */
    void openCertification(String url);

    /**
     * Asks whether the identity check passed.
     */
    void checkIdentityStatus();
}
