package com.didi.unifylogin.presenter.view;

import com.didi.thirdpartylogin.base.ThirdPartyChannel;
import com.didi.unifylogin.base.contract.BaseView;

/**
 * 页面控制
 */
public interface PageView extends BaseView {

    /**
     * 显示loading
     */
    void showLoading();

    /**
     * 取消Loading
     */
    void dismiss();

    /**
     * 根据错误码切换展示页面
     */
    void showErrorCode(int errno);

    /**
     * 显示第三方结果
     */
    void showThirdPartyResult(ThirdPartyChannel channel);
}
