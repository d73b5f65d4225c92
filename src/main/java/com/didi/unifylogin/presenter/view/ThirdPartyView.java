package com.didi.unifylogin.presenter.view;

import com.didi.thirdpartylogin.base.ThirdPartyChannel;
import com.didi.unifylogin.base.contract.BaseView;

/**
 * 第三方登录事件回调通知
 */
public interface ThirdPartyView extends BaseView {

    /**
     * 验证成功
     */
    void onSuccess(ThirdPartyChannel channel);

    /**
     * 验证取消
     */
    void onCancelled();

    /**
     * 操作失败
     */
    void onFailure(ThirdPartyChannel channel);
}
