package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;

/**
 * 流程管理
 */
public interface LoginFlowView extends BaseView {

    /**
     * Asks the server whether the account may be deleted.
     */
    void deleteAccount();

    /**
     * Goes on to confirm the deletion with a code.
     */
    void confirmDeletion();
}
